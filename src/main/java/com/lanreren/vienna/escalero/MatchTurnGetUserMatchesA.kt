/*
 * Fetches the match list of player playerIdA through the activity's getUserMatches.
 */
package com.lanreren.vienna.escalero

suspend fun matchTurnGetUserMatchesA(activity: MainActivity, playerIdA: String): ArrayList<MatchList> = activity.getUserMatches(playerIdA)
