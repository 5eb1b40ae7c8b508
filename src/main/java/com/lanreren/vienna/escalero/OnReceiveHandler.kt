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
        // Server time is compared with tsIntent below, so both values share one clock.
        val serverTs : Long = deferred.await().toLong()
        deferred.cancel()

        // Action "7" is an exit: the match is always removed, but the dialog appears only when
        // recent.
        if ("7" == this@OnReceiveHandler.actionId) {

            // exit from match
            this@OnReceiveHandler.activity.initOnline()
            // no active Match
            this@OnReceiveHandler.activity.setNoActiveMatch()
            // With tsIntent 1000 and serverTs 17000 the difference is 16000, so no dialog is
            // shown.
            if (serverTs - this@OnReceiveHandler.tsIntent <= 15000L) {
                // client detected an exit from the other user
                this@OnReceiveHandler.activity.showInfoDialog(
                    this@OnReceiveHandler.activity.getString(R.string.info),
                    this@OnReceiveHandler.activity.getString(R.string.playerNotAvailable, this@OnReceiveHandler.fromUsername),
                    this@OnReceiveHandler.activity.getString(R.string.ok)
                )
            }
            this@OnReceiveHandler.activity.startRemoveMatch(true, this@OnReceiveHandler.matchId, null, null)
        } else if (serverTs - this@OnReceiveHandler.tsIntent <= 15000L) {
            // other user is not available
            this@OnReceiveHandler.activity.invitationNotAvailable(this@OnReceiveHandler.fromUserId, this@OnReceiveHandler.matchId)
        }
    }
}
