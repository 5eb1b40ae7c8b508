/*
 * Turns a leaderboard query result into ranked UserList rows, appending them to the activity's
 * shared userListArray and handing that list back through a suspended coroutine's continuation.
 * Children are walked in reverse snapshot order, and each named entry takes the next number from
 * the shared place counter. With lbTime set, it also counts in cntTime, and logs, players scoring
 * above 15 whose last play lies more than timeCheck before serverTimestamp. The listener removes
 * itself from the query once it has answered.
 */
package com.lanreren.vienna.escalero

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class LeaderboardScoresListener(private val lbTime: Boolean, private val cntTime: Ref.IntRef, private val continuation: Continuation<ArrayList<UserList>>, private val activity: MainActivity, private val query: Query, private val place: Ref.IntRef, private val serverTimestamp: Ref.LongRef, private val timeCheck: Long, private val timeCheckDay: Int,) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (lbTime) {
            val cnt = dataSnapshot.children.count()
            Log.i("MainActivity", "getPlayerQueryArray(), dataSnapshot.count: $cnt")
            Log.i("MainActivity", "Player > 200 days not active")
            Log.i("MainActivity", "----------------------------")
        }

        // Reversed so the last child in the snapshot's order is ranked first.
        for (snapshot in dataSnapshot.children.reversed()) {
            val leaderboard = snapshot.getValue(Leaderboard::class.java)!!

            // Entries with an empty name are skipped and use up no place number.
            if (leaderboard.name!!.isNotEmpty()){
                val userList = UserList()
                // The counter is shared, so ranks continue from its incoming value.
                place.element++
                userList.info = place.element.toString() + "."
                userList.playerName = leaderboard.name!!
                userList.score = leaderboard.score!!
                userList.playerId = ""
                userList.scoreTag = ""
                userList.timestamp = leaderboard.timestamp!!
                userList.iconImageUri = ""

                activity.userListArray.add(userList)

                if (lbTime && leaderboard.score!! > 15L){
                    // A serverTimestamp of 0 skips the inactivity check entirely.
                    if (serverTimestamp.element != 0L){
                        val lastPlayed: Long = serverTimestamp.element - userList.timestamp
                        if (lastPlayed > timeCheck){
                            // zähle > X days not active players
                            cntTime.element++
                            val inactiveDays = lastPlayed / timeCheckDay
                            Log.i("MainActivity", leaderboard.uid.toString() +  ", " + leaderboard.name.toString() + ": " + leaderboard.score.toString() + ", " + inactiveDays)
                        }
                    }
                }
            }
        }

        if (lbTime) {
            Log.i("MainActivity", "----------------------------")
            Log.i("MainActivity", "Player > 200 days: " + cntTime.element)
        }

        // resume throws IllegalStateException if the continuation was already resumed by an
        // earlier callback, so a repeated delivery is ignored.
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
