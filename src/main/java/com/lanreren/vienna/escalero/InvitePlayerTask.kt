/*
 * Sends a localized game invitation by pushing a notification request under the invited user's
 * node in Firebase Realtime Database, then shows a toast confirming the invitation. It skips users
 * with an empty uid, waits for the server timestamp, and builds the title and message in the
 * recipient's language. It also records sender and recipient names and ids with the request.
 */
package com.lanreren.vienna.escalero

import android.widget.Toast
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class InvitePlayerTask(private val user: User, private val activity: MainActivity)  {
    suspend operator fun invoke(scope: CoroutineScope) {
        val userId = user.uid
        // A null uid throws here; an empty uid sends nothing and shows no toast.
        if (userId!!.isEmpty()) return

        val job = scope.async { activity.getTimestampFromServer() }
        val timestamp = job.await()
        job.cancel()

        // Single games leave the doubles wording out, and user.language must be non-null.
        val doubleText = if (activity.ed.isSingleGame()) "" else activity.getStringByLocal(activity, R.string.typeDouble, null, null, user.language!!)

        val notificationRef = FirebaseDatabase.getInstance().getReference("/notifications/" + user.uid)

        val pushRef = notificationRef.child("notificationRequests")


        val notificationHashMap: HashMap<String, String> = HashMap()

        notificationHashMap["title"] = activity.getStringByLocal(activity, R.string.invitationTitle, null, null, user.language!!)
        notificationHashMap["message"] = activity.getStringByLocal(activity, R.string.playerInvitation, activity.mPlayerName ?: "", doubleText, user.language!!)
        notificationHashMap["actionId"] = "1"
        notificationHashMap["matchId"] = ""
        notificationHashMap["fromUsername"] = activity.mPlayerName ?: ""
        notificationHashMap["fromUserId"] = activity.mPlayerId ?: ""
        notificationHashMap["fromGpsId"] = ""
        notificationHashMap["toUsername"] = user.name ?: ""
        notificationHashMap["toUserId"] = user.uid ?: ""
        notificationHashMap["toGpsId"] = ""
        notificationHashMap["timestamp"] = timestamp

        // push() creates a new uniquely keyed child, so repeated invitations never overwrite each
        // other.
        pushRef.push().setValue(notificationHashMap)

        Toast.makeText(activity.applicationContext, activity.getString(R.string.playerInvited, user.name ?: ""), Toast.LENGTH_SHORT).show()

    }

}
