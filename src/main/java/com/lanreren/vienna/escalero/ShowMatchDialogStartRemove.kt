/*
 * Starts removal of the match at index i in matchList, passing both player ids from its fetched
 * base data. When no base data is found, the current player's id is passed as player A and player
 * B is null.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class ShowMatchDialogStartRemove(
    private val matchList: ArrayList<MatchList>,
    private val i: Int,
    private val activity: MainActivity
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val matchId = matchList[i].matchId
        val deferredBaseData = scope.async{activity.getMatchBaseData(matchId)}
        val baseData = deferredBaseData.await()
        deferredBaseData.cancel()
        if (baseData != null) {
            val playerIdA = baseData.playerIdA!!
            val playerIdB = baseData.playerIdB!!
            activity.startRemoveMatch(true, matchId, playerIdA, playerIdB)
        } else {
            activity.startRemoveMatch(true, matchId, activity.mPlayerId, null)
        }
    }
}
