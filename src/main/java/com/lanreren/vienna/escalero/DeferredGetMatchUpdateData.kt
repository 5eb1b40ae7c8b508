package com.lanreren.vienna.escalero

/**
 * Suspending pass-through to MainActivity.getMatchUpdateData for one match id.
 */
suspend fun deferredGetMatchUpdateData(activity: MainActivity, matchId: String): MatchUpdateData = activity.getMatchUpdateData(matchId)
