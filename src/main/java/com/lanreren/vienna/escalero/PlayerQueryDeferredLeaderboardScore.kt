/*
 * Binds a user id so invoke() can later suspend on activity.getLeaderboardScore.
 */
package com.lanreren.vienna.escalero

class PlayerQueryDeferredLeaderboardScore (private val activity: MainActivity, private val fbUserId: String) {
    suspend operator fun invoke() = activity.getLeaderboardScore(fbUserId)
}
