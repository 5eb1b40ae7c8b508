/*
 * Fetches base data, possibly null, for the given matchId rather than the current match.
 */
package com.lanreren.vienna.escalero

class StartOnlineMatchBaseDataCoroutine(
    private val activity: MainActivity,
    private val matchId: String
) {

    suspend operator fun invoke(): MatchBaseData? {
        return activity.getMatchBaseData(matchId)
    }
}
