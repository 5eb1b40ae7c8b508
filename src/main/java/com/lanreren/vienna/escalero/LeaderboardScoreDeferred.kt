/*
 * Suspending callable that fetches the current opponent's leaderboard score, so mOpponentId must
 * be non-null.
 */
package com.lanreren.vienna.escalero

class LeaderboardScoreDeferred(private val activity: MainActivity) {
    suspend operator fun invoke() = activity.getLeaderboardScore(activity.mOpponentId!!)
}
