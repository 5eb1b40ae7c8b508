/*
 * Fetches the current opponent's leaderboard score; mOpponentId must be non-null beforehand.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.deferredLeaderboardScore(): Long = getLeaderboardScore(mOpponentId!!)

private suspend fun MainActivity.deferredLeaderboardScore(userId: String) = getLeaderboardScore(userId)
