package com.lanreren.vienna.escalero

suspend fun deleteMatchCoroutine(activity: MainActivity) {
    // If either id is null, this throws NullPointerException before matchCanceled runs.
    activity.matchCanceled(activity.mOpponentId!!, activity.mMatchId!!, "9")
    // ids are read again after the cancel notification
    activity.startRemoveMatch(true, activity.mMatchId!!, activity.mPlayerId!!, activity.mOpponentId!!)
}
