/*
 * Suspending function that returns the result of the activity's getTimestampFromServer unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun getTimestampFromServerCoroutine(activity: MainActivity) =
    activity.getTimestampFromServer()
