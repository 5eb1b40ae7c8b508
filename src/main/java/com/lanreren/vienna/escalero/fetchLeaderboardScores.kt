/*
 * Returns leaderboard entries as UserList items through getLeaderboardScores.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchLeaderboardScores(): ArrayList<UserList> = getLeaderboardScores()
