/*
 * Private suspending extension that simply forwards to MainActivity.updateLeaderboardData.
 */
package com.lanreren.vienna.escalero

private suspend fun MainActivity.deferredUpdateLeaderboardData(playerId: String, leaderboard: Leaderboard) =
        updateLeaderboardData(playerId, leaderboard)
