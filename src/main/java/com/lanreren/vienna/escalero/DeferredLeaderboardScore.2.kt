package com.lanreren.vienna.escalero

/**
 * Suspend wrapper so coroutines can await getLeaderboardScore for this user.
 */
private suspend fun MainActivity.deferredLeaderboardScore(userId: String) = getLeaderboardScore(userId)
