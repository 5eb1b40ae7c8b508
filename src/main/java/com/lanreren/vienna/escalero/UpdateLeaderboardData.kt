/*
 * Saves leaderboard data for the current player; mPlayerId must be non-null.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.updateLeaderboard(ld: Leaderboard): Boolean = updateLeaderboardData(mPlayerId!!, ld)
