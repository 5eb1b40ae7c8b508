/*
 * Suspends to fetch match base data for the user's currentMatchId; a null currentMatchId throws
 * NullPointerException.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchMatchBaseForUser(user: User): MatchBaseData? =
    getMatchBaseData(user.currentMatchId!!)
