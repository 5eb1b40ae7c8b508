/*
 * Fetches the match list of player playerIdB through the activity's getUserMatches.
 */
package com.lanreren.vienna.escalero

suspend fun matchTurnGetUserMatchesB(activity: MainActivity, playerIdB: String): ArrayList<MatchList> = activity.getUserMatches(playerIdB)
