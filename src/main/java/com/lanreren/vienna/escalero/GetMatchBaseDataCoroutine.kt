/*
 * Suspending function that passes matchId to the activity's getMatchBaseData and returns its
 * result unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun getMatchBaseDataCoroutine(activity: MainActivity, matchId: String) =
    activity.getMatchBaseData(matchId)
