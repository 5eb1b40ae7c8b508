/*
 * Turns a Firebase read of the server time into text for a suspended coroutine. On data the value
 * is resumed and the listener detaches; on a permission error it resumes with a fallback derived
 * from the activity's earlier timestamp.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class TimestampFromServerListener(
  private val continuation:  Continuation<String>,
  private val ref: DatabaseReference,
  private val activity: MainActivity
) : ValueEventListener {

  override fun onDataChange(snapshot: DataSnapshot) {
    try {
      continuation.resume(snapshot.value.toString())
    } catch (e : IllegalStateException) { }

    ref.removeEventListener(this)
  }

  /**
   * Only PERMISSION_DENIED resumes here; with any other error code the continuation is left
   * waiting, and this handler does not remove the listener.
   */
  override fun onCancelled(error: DatabaseError) {
    try {
      if (error.code == DatabaseError.PERMISSION_DENIED) {
        // fall back to the previously known timestamp, if any
        if (activity.mTimestampPre > 0)
          // With mTimestampPre at 5000 the coroutine receives "5100".
          continuation.resume(
            (activity.mTimestampPre + 100).toString())
        else
          continuation.resume("0")
      }
    } catch (e : IllegalStateException) { }
  }

}
