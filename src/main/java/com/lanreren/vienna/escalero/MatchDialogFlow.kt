/*
 * Resumes a stored online match picked in a dialog, working on MainActivity's shared fields. When
 * a match is selected and no online match is active, it loads the match's base data, update data
 * and timestamp, works out whether the local player is side A or B, and stores the results on the
 * activity. If either record is missing, it shows an info dialog and removes the match from the
 * player's userMatches entry. Otherwise it reads the opponent's user record and either notifies
 * the opponent and starts listening for updates, or reports them unavailable. The match dialog is
 * dismissed on every path except an empty id or nothing selected.
 */
package com.lanreren.vienna.escalero

import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.showMatchDialogFlow(activity: MainActivity, isSelected: Boolean, matchId: String) {
    if (isSelected && !activity.isOnlineActive) {
        // An empty id returns at once and leaves the dialog open.
        if (matchId == "") return
        // remove old listener
        if (activity.refMatch != null && activity.refMatchListener != null) {
            // The previous match's listener is detached before new match data is loaded into the
            // same fields.
            activity.refMatch!!.removeEventListener(activity.refMatchListener!!)
        }
        // Each async is awaited at once, so the reads run one after another. Calling cancel on a
        // Deferred that has already completed has no effect.
        val deferredGetMatchBaseData = async { activity.getMatchBaseData(matchId) }
        activity.mMatchBaseData = deferredGetMatchBaseData.await()
        deferredGetMatchBaseData.cancel()
        val deferredGetMatchUpdateData = async { activity.getMatchUpdateData(matchId) }
        activity.mMatchUpdateData = deferredGetMatchUpdateData.await()
        deferredGetMatchUpdateData.cancel()
        // A null base or update record is treated as a deleted match.
        if (activity.mMatchBaseData == null || activity.mMatchUpdateData == null) {
            var msg = activity.getString(R.string.noActiveMatch) + "\n"
            msg += activity.getString(R.string.matchDeleted)
            val btn = activity.getString(R.string.ok)
            activity.showInfoDialog(activity.getString(R.string.info), msg, btn)

            // remove the match from the player's match list
            val refUserMatches = FirebaseDatabase.getInstance().getReference("userMatches")
            // mPlayerId must be non-null here, or the !! throws.
            refUserMatches.child(activity.mPlayerId!!).child(matchId).removeValue()
        } else {
            activity.mMatchId = matchId
            val timestamp = async { activity.getMatchTimestamp(matchId) }
            val timestampPre = timestamp.await().toLong()
            timestamp.cancel()
            activity.mTimestampPre = timestampPre

            // The update record is marked ONLINE_GAME_CONTINUE before it is handed to matchUpdate
            // below.
            activity.mMatchUpdateData!!.onlineAction = "ONLINE_GAME_CONTINUE"
            // player is A, opponent is B
            if (activity.mPlayerId == activity.mMatchBaseData!!.playerIdA!!) {
                activity.mOpponentId = activity.mMatchBaseData!!.playerIdB!!
                activity.mOpponentName = activity.mMatchBaseData!!.nameB
                activity.mOpponentABC = "B"
                activity.mPlayerABC = "A"
                activity.setOpponentData(activity.mMatchBaseData!!.playerIdB!!, "B")
            } else {
                // player is B, opponent is A
                activity.mOpponentId = activity.mMatchBaseData!!.playerIdA!!
                activity.mOpponentName = activity.mMatchBaseData!!.nameA
                activity.mOpponentABC = "A"
                activity.mPlayerABC = "B"
                activity.setOpponentData(activity.mMatchBaseData!!.playerIdA!!, "A")
            }
            // "3" when turnPlayerId equals the local player, "4" when it is the opponent's turn;
            // this value goes to continueMatchNotification.
            val playerAB = if (activity.mMatchUpdateData!!.turnPlayerId!! != activity.mPlayerId) "4" else "3"

            // A null singleGame flag defaults to true, and the value is persisted under
            // "isSingleGame".
            activity.ed.isSingleGame = activity.mMatchBaseData!!.singleGame ?: true
            val editor = activity.prefs.edit()
            editor.putBoolean("isSingleGame", activity.ed.isSingleGame)
            editor.apply()

            // read opponent availability, if available send Continue Match
            val opponentFlow = async { activity.getUserData(activity.mOpponentId!!) }
            val opponentUser = opponentFlow.await()
            opponentFlow.cancel()
            // A null opponent record skips both branches; only the dialog is dismissed.
            if (opponentUser != null) {
                // The opponent counts as available only with notifications on and either not
                // playing or already in this match. For example, playing another match leads to
                // playerNotAvailable. Null notifications or playing flags throw through the !!.
                if (opponentUser.notifications!! && (!opponentUser.playing!! || opponentUser.currentMatchId == matchId)) {
                    activity.continueMatchNotification(this, activity.mOpponentId!!, activity.mOpponentName!!, activity.mMatchBaseData!!.nameA!!, activity.mMatchBaseData!!.nameB!!, playerAB, activity.mMatchId!!)
                    activity.mIsContinueMatch = true
                    activity.matchUpdate(activity.mMatchUpdateData!!)
                    activity.startMatchUpdateListener(activity.mMatchId!!)
                } else {
                    val msg = activity.getString(R.string.playerNotAvailable, opponentUser.name)
                    val btn = activity.getString(R.string.ok)
                    activity.showInfoDialog(activity.getString(R.string.info), msg, btn)
                }
            }
        }
        activity.dialogMatch.dismiss()
    } else {
        if (!isSelected) {
            val btn = activity.getString(R.string.ok)
            activity.showInfoDialog(activity.getString(R.string.info), activity.getString(R.string.nothingSelected), btn)
            return
        } else if (activity.isOnlineActive) {
            val btn = activity.getString(R.string.ok)
            activity.showInfoDialog(activity.getString(R.string.info), activity.getString(R.string.firstFinishActiveMatch), btn)
        }
        activity.dialogMatch.dismiss()
    }
}
