/*
 * Reacts to an incoming action by comparing its send time against the server clock. Action "7"
 * resets the online state and removes the match, and shows an unavailability dialog only when the
 * action is recent. Any other action reports the invitation as unavailable, but only within the
 * same 15000 window.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class OnReceiveHandler(
    private val actionId : String,
    private val activity: MainActivity,
    private val tsIntent: Long,
    private val fromUsername: String,
    private val matchId: String,
    private val fromUserId: String,
) {
    suspend fun run(scope: CoroutineScope) {

        // server synchronized timestamp
        val deferred = scope.async { TimestampDeferred(activity)() }
        // Suspends until the server timestamp arrives, then converts it with toLong so it can be
        // subtracted from tsIntent.
        val serverTs : Long = deferred.await().toLong()
        deferred.cancel()

        if ("7" == actionId) {

            // exit from match
            activity.initOnline()
            // no active Match
            activity.setNoActiveMatch()
            // Example: a serverTs of 20000 minus a tsIntent of 6000 is 14000, which is within
            // 15000, so the dialog shows. The match is removed whether or not the dialog appears.
            if (serverTs - tsIntent <= 15000L) {
                // client detected an exit from the other user
                activity.showInfoDialog(
                    activity.getString(R.string.info),
                    activity.getString(R.string.playerNotAvailable, fromUsername),
                    activity.getString(R.string.ok)
                )
            }
            activity.startRemoveMatch(true, matchId, null, null)
        } else if (serverTs - tsIntent <= 15000L) {
            // other user is not available
            activity.invitationNotAvailable(fromUserId, matchId)
        }
    }
}
