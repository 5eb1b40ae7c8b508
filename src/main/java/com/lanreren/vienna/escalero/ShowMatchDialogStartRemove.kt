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
        val getData = scope.async{activity.getMatchBaseData(matchId)}
        val baseData = getData.await()
        getData.cancel()
        // Without base data, the match is removed with this player as A and no B. Otherwise both
        // stored player ids must be non-null.
        if (baseData != null) {
            val mIdA = baseData.playerIdA!!
            val mIdB = baseData.playerIdB!!
            activity.startRemoveMatch(true, matchId, mIdA, mIdB)
        } else {
            activity.startRemoveMatch(true, matchId, activity.mPlayerId, null)
        }
    }
}
