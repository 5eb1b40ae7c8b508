/*
 * Fetches the server time, then acts on the connection action. Action "7" resets online state,
 * clears the active match and removes it, showing a not-available dialog only if the intent is at
 * most 15 seconds old. Any other action only reports the invitation as unavailable, and only
 * within that window.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun MainActivity.onConnectedAction(
    actionId: String,
    tsIntent: Long,
    fromUsername: String,
    matchId: String,
    inviterUserId: String,
    scope: CoroutineScope
) {
    val deferredTimestamp = scope.async { deferredTimestamp() }
    val serverMillis = deferredTimestamp.await().toLong()
    deferredTimestamp.cancel()
    if (actionId == "7") {
        initOnline()
        setNoActiveMatch()
        // For example, a server time of 100000 and a tsIntent of 88000 give 12000 ms, so the
        // dialog shows.
        if ((serverMillis - tsIntent) <= 15000) {
            showInfoDialog(getString(R.string.info), getString(R.string.playerNotAvailable, fromUsername), getString(R.string.ok))
        }
        startRemoveMatch(
            true, matchId, null, null
        )
    } else if ((serverMillis - tsIntent) <= 15000) {
        invitationNotAvailable(inviterUserId, matchId)
    }
}
