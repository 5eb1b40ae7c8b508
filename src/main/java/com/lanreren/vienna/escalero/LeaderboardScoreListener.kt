/*
 * Reads one Leaderboard entry and resumes a suspended caller with its score, or with a negative
 * code: -4 when the entry exists but has no score, -5 when there is no data, -9 when the read is
 * cancelled. After its first callback the listener removes itself from ref.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LeaderboardScoreListener(val continuation: Continuation<Long>, val ref: DatabaseReference): ValueEventListener{
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        val leaderboard = dataSnapshot.getValue(Leaderboard::class.java)
        try {
            if (dataSnapshot.exists()) {
                // The !! is reached only when the snapshot exists.
                continuation.resume(leaderboard!!.score ?: -4)
            } else {
                continuation.resume(-5)
            }
        } catch (e: IllegalStateException) {
            // the continuation has already been resumed
        }
        // Runs even when resume threw, so later changes at ref don't call back again.
        ref.removeEventListener(this)
    }

    override fun onCancelled(databaseError: DatabaseError) {
        continuation.resume(-9)
        ref.removeEventListener(this)
    }
}
