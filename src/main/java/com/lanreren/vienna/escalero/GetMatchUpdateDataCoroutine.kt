/*
 * Suspending function that passes matchId to the activity's getMatchUpdateData and returns its
 * result unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun getMatchUpdateDataCoroutine(activity: MainActivity, matchId: String) =
    activity.getMatchUpdateData(matchId)
