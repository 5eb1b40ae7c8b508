package com.lanreren.vienna.escalero

suspend fun deleteMatchCoroutine(activity: MainActivity) {
    // If either id is null, this throws NullPointerException before matchCanceled runs.
    val opponentId = activity.mOpponentId!!
    val matchId = activity.mMatchId!!
    activity.matchCanceled(opponentId, matchId, "9")
    // ids are read again after the cancel notification
    activity.startRemoveMatch(true, activity.mMatchId!!, activity.mPlayerId!!, activity.mOpponentId!!)
}
