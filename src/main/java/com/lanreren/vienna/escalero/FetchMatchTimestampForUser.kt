/*
 * Suspends to fetch a timestamp string for the user's currentMatchId, which must be non-null.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchMatchTimestampForUser(user: User) : String =
    getMatchTimestamp(user.currentMatchId!!)
