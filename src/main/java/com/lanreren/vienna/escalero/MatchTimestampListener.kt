/*
 * Resumes a waiting coroutine with the reference's value rendered as a string, or "0" when the
 * read is cancelled, then unregisters itself.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MatchTimestampListener(private val continuation: Continuation<String>, private val ref: DatabaseReference) : ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        try {
            // String templating turns a missing (null) value into the text "null".
            continuation.resume("${dataSnapshot.value}")
        } catch (_: IllegalStateException) {}
        ref.removeEventListener(this)
    }
    override fun onCancelled(databaseError: DatabaseError) {
        continuation.resume("0")
        ref.removeEventListener(this)
    }
}
