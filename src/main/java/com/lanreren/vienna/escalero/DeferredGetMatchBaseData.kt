/*
 * Suspends and returns activity.getMatchBaseData for the match id, null included.
 */
package com.lanreren.vienna.escalero

suspend fun deferredGetMatchBaseData(activity: MainActivity, matchId: String): MatchBaseData? = activity.getMatchBaseData(matchId)
