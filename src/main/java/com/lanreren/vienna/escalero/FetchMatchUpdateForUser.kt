/*
 * Suspends to fetch match update data for the user's currentMatchId; a null currentMatchId throws
 * NullPointerException.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchMatchUpdateForUser(user: User): MatchUpdateData? =
    getMatchUpdateData(user.currentMatchId!!)
