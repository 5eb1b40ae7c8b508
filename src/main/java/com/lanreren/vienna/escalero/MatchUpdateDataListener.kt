/*
 * Resumes a suspended coroutine with the reference's value deserialized as MatchUpdateData, or
 * null when the read is cancelled, and removes itself from the reference after either callback.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MatchUpdateDataListener(private val continuation: Continuation<MatchUpdateData?>, private val ref: DatabaseReference) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // getValue yields null when no data exists at the reference, and duplicate resumes are
        // ignored.
        try {
            continuation.resume(dataSnapshot.getValue(MatchUpdateData::class.java))
        } catch (_: IllegalStateException) {}
        ref.removeEventListener(this)
    }
    override fun onCancelled(databaseError: DatabaseError) {
        continuation.resume(null)
        ref.removeEventListener(this)
    }
}
