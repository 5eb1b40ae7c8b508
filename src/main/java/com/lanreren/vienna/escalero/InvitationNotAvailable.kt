/*
 * Queues a localized "player not available" notification for toUserId, built like the acceptance
 * one: the recipient's language and the server timestamp are fetched in turn, then pushed with the
 * fields under notificationRequests.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun MainActivity.invitationNotAvailable(toUserId: String, matchId: String) {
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
    data["message"] = getStringByLocal(this, R.string.playerNotAvailable, mPlayerName ?: "", null, userLanguage)
    // Action code 7 marks this reply, where acceptance uses 2.
    data["actionId"] = "7"
    data["matchId"] = matchId
    // A null player name or id falls back to "???" or an empty string rather than throwing.
    data["fromUsername"] = mPlayerName ?: "???"
    data["fromUserId"] = mPlayerId ?: ""
    data["fromGpsId"] = ""
    data["toUsername"] = ""
    data["toUserId"] = toUserId
    data["toGpsId"] = ""
    data["timestamp"] = timestamp
    // push() makes a fresh unique key, so repeated calls add requests instead of overwriting.
    requests.push().setValue(data)
}
