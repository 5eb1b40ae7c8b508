package com.lanreren.vienna.escalero

/**
 * Throws NullPointerException when mOpponentId is unset, so set the opponent first.
 */
suspend fun MainActivity.deferredLeaderboardScore(): Long = getLeaderboardScore(mOpponentId!!)
