/*
 * Suspends to pass the leaderboard with mPlayerId to updateLeaderboardData and return its Boolean;
 * mPlayerId must be non-null.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.updateLeaderboardDataForPlayer(leaderboard: Leaderboard): Boolean =
    updateLeaderboardData(mPlayerId!!, leaderboard)
