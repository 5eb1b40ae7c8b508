/*
 * A suspending wrapper that returns activity.getMatchTimestamp for the given match id unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun deferredGetMatchTimestamp(activity: MainActivity, matchId: String): String = activity.getMatchTimestamp(matchId)
