/*
 * Fetches the server timestamp, with its type declared explicitly as String.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.getLeaderboardScoresDeferredTimestamp(): String = getTimestampFromServer()
