/*
 * Suspends to fetch a leaderboard score for mPlayerId, which must be non-null or this throws
 * NullPointerException.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchLeaderboardScore(): Long =
    getLeaderboardScore(mPlayerId!!)
