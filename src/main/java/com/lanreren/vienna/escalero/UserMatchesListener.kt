/*
 * Builds the display list of the player's matches from a Firebase snapshot and hands it to a
 * suspended coroutine. Children are walked in reverse of the snapshot's order. Each UserMatch
 * becomes a MatchList with a turn status, a variant label and a time computed against the shared
 * server timestamp. It is appended to the activity's matchList, and that same list is the value
 * resumed. The timestamp is read from the shared Ref, so it has to be filled before data arrives.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class UserMatchesListener(
  private val continuation:  Continuation<ArrayList<MatchList>>,
  private val activity: MainActivity,
  private val serverTimestamp: Ref.LongRef,
  private val ref: DatabaseReference
) : ValueEventListener {

  override fun onDataChange(dataSnapshot: DataSnapshot) {
    val snapshots = dataSnapshot.children
    // pos counts only children that map to a UserMatch, so skipped children do not shift the
    // cutoff of 50.
    var pos = 0
    val numberOfMatches = snapshots.count()
    if ( numberOfMatches>0 )
      for (s in snapshots.reversed()) {
        val m = s.getValue(UserMatch::class.java)
        if (m != null) {
          pos++
          val matchList = MatchList()
          // every match after the first 50 is marked as selected
          matchList.selected = pos > 50
          matchList.matchId = m.matchId!!
          matchList.players = m.players!!
          // statusId 0 means it is the local player's turn and 1 the opponent's; the status text
          // defaults to yourTurn and is replaced below for 1.
          if (m.turnId!! == activity.mPlayerId)
            matchList.statusId = 0
          else
            matchList.statusId = 1
          matchList.status =
              activity.resources.getString(R.string.yourTurn)
          if (matchList.statusId == 1) {
            // For players "A x B", p is [A, x, B]; if A is the local player's name the status
            // names B, otherwise A.
            val p = matchList.players!!.split(" ".toRegex())
                .dropLastWhile { it.isEmpty() }.toTypedArray()
            if (p[0] == activity.mPlayerName)
              matchList.status =
                  activity.resources.getString(R.string.theirTurn, p[2])
            else
              matchList.status =
                  activity.resources.getString(R.string.theirTurn, p[0])
          }
          // A null or empty variant is shown as the single game type.
          matchList.variant = if (m.variant == null || m.variant!!.isEmpty()) {
            activity.getString(R.string.typeSingle)
          } else {
            m.variant!!
          }
          val t = m.timestamp
          // A match without a timestamp shows an empty time.
          if (t != null)
            matchList.time =
                activity.getUpdateTime(t.toLong(), serverTimestamp.element )
          else
            matchList.time = ""
          // Entries are appended to the activity's existing list; nothing here clears it first.
          activity.matchList.add(matchList)
        }
      }
    // The list is resumed even when there are no children, so the caller gets whatever matchList
    // already holds.
    try {
      continuation.resume(activity.matchList)
    } catch (e : IllegalStateException) { }
  }

  override fun onCancelled(databaseError: DatabaseError) {
    continuation.resume(activity.matchList)

    ref.removeEventListener(this)
  }

}
