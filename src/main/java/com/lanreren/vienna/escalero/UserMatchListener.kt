/*
 * Reacts to a database value change by deleting each user match found in the snapshot. It deletes
 * both players' userMatches entries and the match's node under matches. Each match is handled in
 * its own coroutine on the main dispatcher. That coroutine first fetches the match base data to
 * learn the two player ids. If the read is cancelled, the listener detaches itself from the
 * reference it was given.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class UserMatchListener(private val activity: MainActivity, private val ref: DatabaseReference) :
    ValueEventListener {
    override fun onDataChange(dataSnapshot: DataSnapshot) {
        // every listed user match is removed for both players, together with the match itself
        if (dataSnapshot.children.count() > 0) {
            for (child in dataSnapshot.children) {
                val match = child.getValue(UserMatch::class.java)
                // Children that can't be mapped to UserMatch come back null and are skipped.
                if (match != null) {
                    val matchId = match.matchId ?: ""

                    if (matchId.isNotEmpty()) {
                        // GlobalScope lets the deletion keep running apart from any listener or
                        // activity lifecycle.
                        GlobalScope.launch(Dispatchers.Main) {
                            // suspend in order to get the player ids of the match
                            val deferred = async {
                                activity.getMatchBaseData(matchId)
                            }
                            val baseData = deferred.await()
                            deferred.cancel()
                            // Missing base data means nothing is deleted, and either player id
                            // being null throws inside the coroutine.
                            if (baseData != null) {
                                val matches = FirebaseDatabase.getInstance().getReference("userMatches")
                                matches
                                    .child(baseData.playerIdA!!)
                                    .child(matchId)
                                    .removeValue()

                                FirebaseDatabase
                                    .getInstance()
                                    .getReference("userMatches")
                                    .child(baseData.playerIdB!!)
                                    .child(matchId)
                                    .removeValue()

                                if (matchId != "")
                                    FirebaseDatabase.getInstance().getReference("matches/$matchId").removeValue()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        // Detaching stops any further callbacks from this reference.
        ref.removeEventListener(this)
    }
}
