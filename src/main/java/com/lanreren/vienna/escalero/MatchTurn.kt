/*
 * Fetches each given player's match list through helper calls. It then deletes every selected
 * entry that has a match id, both from that player's userMatches node and from the shared matches
 * node. Player A is handled fully before player B's list is fetched.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

// Removes the selected matches of both players from "userMatches" and "matches".
suspend fun matchTurn(activity: MainActivity, playerIdA: String?, playerIdB: String?) = coroutineScope {
    // A null id skips that player, and the other player is still processed.
    if (playerIdA != null) {
        val userMatchesAwait = async { matchTurnGetUserMatchesA(activity, playerIdA) }
        val userMatchesA = userMatchesAwait.await()
        userMatchesAwait.cancel()

        for (userMatch in userMatchesA) {
            // Entries that are not selected, or that lack a match id, are left in place.
            if (userMatch.selected && userMatch.matchId.isNotEmpty()) {
                val ref = FirebaseDatabase.getInstance().getReference("userMatches")
                // removeValue is not awaited, so deletions may still be pending when this function
                // returns.
                ref.child(playerIdA).child(userMatch.matchId).removeValue()
                if (userMatch.matchId != "") {
                    val refD = FirebaseDatabase.getInstance().getReference("matches/" + userMatch.matchId)
                    refD.removeValue()
                }
            }
        }
    }
    if (playerIdB != null) {
        val userMatchesAwait = async { matchTurnGetUserMatchesB(activity, playerIdB) }
        val userMatchesB = userMatchesAwait.await()
        userMatchesAwait.cancel()

        for (userMatch in userMatchesB) {
            if (userMatch.selected && userMatch.matchId.isNotEmpty()) {
                val ref = FirebaseDatabase.getInstance().getReference("userMatches")
                ref.child(playerIdB).child(userMatch.matchId).removeValue()
                if (userMatch.matchId != "") {
                    val refD = FirebaseDatabase.getInstance().getReference("matches/" + userMatch.matchId)
                    refD.removeValue()
                }
            }
        }
    }
}
