/*
 * Resolves a name query to a user id: the key of a matching child is resumed into the waiting
 * coroutine, while an empty result or a cancelled query gives an empty string.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UserIdFromNameListener(
  private val continuation:  Continuation<String>,
  private val query: Query
) : ValueEventListener {

  override fun onDataChange(dataSnapshot: DataSnapshot) {
    val snapshots = dataSnapshot.children
    // count() walks the children once to check for matches before the loop walks them again.
    if (snapshots.count()>0)
      for (s in snapshots ) {
        try {
          continuation.resume(
            s.key.toString()
          )
        } catch (e : IllegalStateException) {
          continuation.resume("")
        }

        // Detaching here stops later callbacks for this query.
        query.removeEventListener(this)
      }
    else
      continuation.resume("")
  }

  /**
   * No match and a cancelled query both give an empty string, so callers cannot tell them apart.
   */
  override fun onCancelled(error: DatabaseError) {
    continuation.resume("")

    query.removeEventListener(this)
  }

}
