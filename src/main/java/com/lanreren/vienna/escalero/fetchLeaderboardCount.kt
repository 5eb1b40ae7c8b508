/*
 * Returns the leaderboard entry count by delegating to getLeaderboardCount.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchLeaderboardCount(): Long = getLeaderboardCount()
