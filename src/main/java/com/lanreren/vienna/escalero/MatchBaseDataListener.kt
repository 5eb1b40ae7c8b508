/*
 * Turns a one-time read of a database reference into a suspended coroutine's result: the value
 * deserialized as MatchBaseData, or null when the read is cancelled.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MatchBaseDataListener(private val continuation: Continuation<MatchBaseData?>, private val ref: DatabaseReference) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // A repeated callback would resume twice, and the IllegalStateException this throws is
        // swallowed.
        try {
            continuation.resume(dataSnapshot.getValue(MatchBaseData::class.java))
        } catch (_: IllegalStateException) {}
        ref.removeEventListener(this)
    }
    override fun onCancelled(databaseError: DatabaseError) {
        continuation.resume(null)
        ref.removeEventListener(this)
    }
}
