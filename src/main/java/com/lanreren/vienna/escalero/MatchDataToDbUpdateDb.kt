/*
 * Passes the activity's current match id, base data and update data, plus serverTimestamp, to
 * updateMatchData and returns its Boolean.
 */
package com.lanreren.vienna.escalero

suspend fun matchDataToDbUpdateDb(activity: MainActivity, serverTimestamp: Long): Boolean {
    return activity.updateMatchData(activity.mMatchId, activity.mMatchBaseData, activity.mMatchUpdateData, serverTimestamp)
}
