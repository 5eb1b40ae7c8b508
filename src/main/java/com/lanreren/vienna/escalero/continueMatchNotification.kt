/*
 * Queues a continue-match notification for another user, then shows a toast confirming the
 * invitation. It first looks up the recipient's language, then the server timestamp, and writes a
 * new push-keyed entry under that user's notificationRequests.
 */
package com.lanreren.vienna.escalero

import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun MainActivity.continueMatchNotification(scope: CoroutineScope, userId: String, playerName: String, playerA:String, playerB: String, actionId: String, matchId: String) {
    // Each async is awaited before the next one starts, so the two lookups run one after the
    // other. Calling cancel on an already completed Deferred has no effect.
    val defUserLanguage = scope.async { continueMatchNotificationDeferredUserLanguage(userId) }
    val userLanguage = defUserLanguage.await()
    defUserLanguage.cancel()
    val defTimestamp = scope.async { continueMatchNotificationDeferredTimestamp() }
    val timestamp = defTimestamp.await()
    defTimestamp.cancel()
    val dataRef = FirebaseDatabase.getInstance().getReference("/notifications/$userId")
    val currentNotification = dataRef.child("notificationRequests")
    // Only the title uses the recipient's language; the message uses this device's strings. A
    // missing sender name or id is written as an empty string.
    currentNotification.push().setValue(hashMapOf(
        "title" to getStringByLocal(this, R.string.continueMatchTitle, null, null, userLanguage),
        "message" to getString(R.string.continueMatchMessage, playerName, playerA, playerB),
        "actionId" to actionId,
        "matchId" to matchId,
        "fromUsername" to (mPlayerName ?: ""),
        "fromUserId" to (mPlayerId ?: ""),
        "fromGpsId" to "",
        "toUsername" to playerName,
        "toUserId" to userId,
        "toGpsId" to "",
        "timestamp" to timestamp
    ))
    // Shown right after setValue is called, without waiting for the write to finish.
    Toast.makeText(
        applicationContext,
        getString(R.string.playerInvitedToContinue, playerName, playerA, playerB),
        Toast.LENGTH_LONG
    ).show()
}
