/*
 * Suspends to fetch match base data for the given match id, passing the nullable result through
 * unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchMatchBaseForId(matchId: String): MatchBaseData? =
    getMatchBaseData(matchId)
