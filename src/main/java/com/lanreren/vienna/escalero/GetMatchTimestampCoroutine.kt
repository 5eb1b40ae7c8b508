/*
 * Suspending function that passes matchId to the activity's getMatchTimestamp and returns its
 * result unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun getMatchTimestampCoroutine(activity: MainActivity, matchId: String) =
    activity.getMatchTimestamp(matchId)
