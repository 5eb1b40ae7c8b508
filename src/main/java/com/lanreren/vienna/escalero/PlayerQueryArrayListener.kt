/*
 * Builds UserList rows from a player query and returns the activity's shared userListArray through
 * a coroutine continuation. Children are processed in reverse snapshot order, and the shared cnt
 * counter caps processing at 50. Without isOnline every processed player is appended. With it,
 * only players flagged online whose timestamp lies within the hour before the server timestamp are
 * appended.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class PlayerQueryArrayListener(private val continuation: Continuation<ArrayList<UserList>>, private val activity: MainActivity, private val query: Query, private val timestamp: Ref.LongRef, private val cnt: Ref.IntRef, private val isOnline: Boolean) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {

        for (snapshot in dataSnapshot.children.reversed()) {
            val user = snapshot.getValue(User::class.java)!!
            // A missing timestamp counts as 0, so unless timestamp.element is below 3,600,000 the
            // online filter rejects the player.
            val lastPlayed = user.timestamp ?: 0L
            // Integer division truncates: 5,400,000 ms gives 1 hour.
            val stunden = (timestamp.element - lastPlayed)  / 3600000

            if (cnt.element < 50) {
                val userList = UserList()
                userList.playerName = user.name ?: ""
                userList.playerId = user.uid ?: ""
                userList.info = ""
                userList.score = -99L
                userList.iconImageUri = user.iconImageUri ?: ""

                if (!isOnline) {
                    activity.userListArray.add(userList)
                } else {
                    // only players online within the last hour
                    if (user.online == true) {
                        // Zero means a gap under 3,600,000: 3,599,999 divides to 0, and 3,600,000
                        // divides to 1.
                        if (stunden == 0L) {
                            activity.userListArray.add(userList)
                        }
                    }
                }
                // This counts even when an online player is filtered out, so the cap limits
                // players examined, not rows added.
                cnt.element++
            }
        }

        try {
            continuation.resume(activity.userListArray) // return value
        } catch (_: IllegalStateException) {}
        query.removeEventListener(this)
    }
    override fun onCancelled(databaseError: DatabaseError) {
        continuation.resume(activity.userListArray) // return value
        query.removeEventListener(this)
    }
}
