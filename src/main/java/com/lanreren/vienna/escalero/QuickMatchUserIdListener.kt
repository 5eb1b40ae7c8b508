/*
 * Turns a one-shot Firebase read into a suspended result: the snapshot's value is resumed as text,
 * or an empty string on cancellation, and the listener then detaches from its reference.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class QuickMatchUserIdListener(
  private val continuation:  Continuation<String>,
  private val ref: DatabaseReference
) : ValueEventListener {

  override fun onDataChange(snapshot: DataSnapshot) {
    // A continuation resumes only once, so a repeat delivery throws IllegalStateException;
    // swallowing it lets the removal below still run.
    try {
      continuation.resume(
        snapshot.value.toString()
      )
    } catch (e : IllegalStateException) { }

    ref.removeEventListener(this)
  }

  override fun onCancelled(error: DatabaseError) {
    continuation.resume("")

    ref.removeEventListener(this)
  }

}
