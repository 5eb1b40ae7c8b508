/*
 * Suspends to fetch match update data for the given match id, passing the nullable result through
 * unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchMatchUpdateForId(matchId: String): MatchUpdateData? =
    getMatchUpdateData(matchId)
