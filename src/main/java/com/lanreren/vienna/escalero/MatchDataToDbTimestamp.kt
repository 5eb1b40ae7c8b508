/*
 * Fetches the server timestamp as a string through the activity's getTimestampFromServer.
 */
package com.lanreren.vienna.escalero

suspend fun matchDataToDbTimestamp(activity: MainActivity): String = activity.getTimestampFromServer()
