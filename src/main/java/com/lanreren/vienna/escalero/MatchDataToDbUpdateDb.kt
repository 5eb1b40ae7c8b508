package com.lanreren.vienna.escalero

/**
 * Reads the match id and data fields from the activity at call time.
 */
suspend fun matchDataToDbUpdateDb(activity: MainActivity, serverTimestamp: Long): Boolean {
    val matchId = activity.mMatchId
    val matchBaseData = activity.mMatchBaseData
    val matchUpdateData = activity.mMatchUpdateData
    return activity.updateMatchData(matchId, matchBaseData, matchUpdateData, serverTimestamp)
}
