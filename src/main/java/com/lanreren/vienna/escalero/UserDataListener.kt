/*
 * Maps a one-shot Firebase read onto a User for a suspended coroutine, handing on null when the
 * read is cancelled, and then detaches from the reference.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UserDataListener(
  private val continuation:  Continuation<User?>,
  private val ref: DatabaseReference
) : ValueEventListener {

  override fun onDataChange(dataSnapshot: DataSnapshot) {
    // getValue yields null when the node holds no data, so a missing user and a cancelled read
    // both reach the caller as null.
    try {
      continuation.resume(
          dataSnapshot.getValue(User::class.java)
      )
    } catch (e : IllegalStateException) {
      continuation.resume(null)
    }

    ref.removeEventListener(this)
  }

  override fun onCancelled(error: DatabaseError) {
    continuation.resume(null)

    ref.removeEventListener(this)
  }

}
