/*
 * Hands the number of direct children at a database location to a suspended caller, resuming it
 * with that count when data arrives.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class LeaderboardCountListener(val continuation: Continuation<Long>): ValueEventListener{
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        continuation.resume(dataSnapshot.childrenCount)
    }

    /**
     * A cancelled read reports 0, so the caller can't tell an empty node from a failed read.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        continuation.resume(0)
    }
}
