/*
 * Two ways to suspend on activity.getMatchUpdateData for one match id.
 */
package com.lanreren.vienna.escalero

suspend fun deferredGetMatchUpdateData(activity: MainActivity, matchId: String): MatchUpdateData? = activity.getMatchUpdateData(matchId)

/**
 * Stores both arguments so that invoke() can run later without any.
 */
internal class DeferredGetMatchUpdateData(private val activity: MainActivity, private val matchId: String) {
    suspend operator fun invoke(): MatchUpdateData? {
        return activity.getMatchUpdateData(matchId)
    }
}
