package com.lanreren.vienna.escalero

class AcceptRematchDialogTwo(private val activity: MainActivity) {
    suspend fun run() {
        // avisa al otro player y borra el match
        activity.matchCanceled(activity.mOpponentId!!, activity.mMatchId!!, "8")
        // Removal runs after the opponent is notified; all four ids must be non-null.
        activity.startRemoveMatch(false, activity.mMatchId!!, activity.mPlayerId!!, activity.mOpponentId!!)
    }
}
