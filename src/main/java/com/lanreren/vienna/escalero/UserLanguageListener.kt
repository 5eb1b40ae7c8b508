/*
 * Reads a user record once and resumes the waiting coroutine with its language as text, or an
 * empty string when the read is cancelled, then removes itself from the reference.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UserLanguageListener(
  private val continuation:  Continuation<String>,
  private val ref: DatabaseReference
) : ValueEventListener {

  override fun onDataChange(dataSnapshot: DataSnapshot) {
    // getValue returns null when the node holds no data, which the comment below turns into an
    // empty string.
    val user = dataSnapshot.getValue(User::class.java)
    try {
      // A missing user or a stored language of null resolves to an empty string.
      continuation.resume(
          user?.language  ?: ""
      )
    } catch (e : IllegalStateException) {}

    // Removing after the resume keeps a later change to the record from calling back again.
    ref.removeEventListener(this)
  }

  override fun onCancelled(databaseError: DatabaseError) {
    continuation.resume("")

    ref.removeEventListener(this)
  }

}
