/*
 * Queues a localized "invitation accepted" notification for another user: it reads the recipient's
 * language, then the server timestamp, and appends both with the message fields as a new child
 * under that user's notificationRequests node.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun MainActivity.invitationAccepted(toUserId: String, matchId: String) {
    // Each coroutineScope waits until its async finishes, so the two lookups run one after the
    // other, not in parallel.
    val userLanguage = coroutineScope {
        async { getUserLanguage(toUserId) }.let {
            val result = it.await()
            it.cancel()
            result
        }
    }
    val timestamp = coroutineScope {
        async { getTimestampFromServer() }.let {
            val result = it.await()
            it.cancel()
            result
        }
    }

    val database = FirebaseDatabase.getInstance()
    val notification = database.getReference("/notifications/$toUserId")
    val requests = notification.child("notificationRequests")
    val data = HashMap<String, String>()
    data["title"] = getStringByLocal(this, R.string.invitationTitle, null, null, userLanguage)
    data["message"] = getStringByLocal(this, R.string.invitationAccepted, mPlayerName ?: "", null, userLanguage)
    data["actionId"] = "2"
    data["matchId"] = matchId
    data["fromUsername"] = ""
    // Throws if mPlayerId is null; the recipient fields stay empty strings.
    data["fromUserId"] = mPlayerId!!
    data["fromGpsId"] = ""
    data["toUsername"] = ""
    data["toUserId"] = ""
    data["toGpsId"] = ""
    data["timestamp"] = timestamp
    requests.push().setValue(data)
}
