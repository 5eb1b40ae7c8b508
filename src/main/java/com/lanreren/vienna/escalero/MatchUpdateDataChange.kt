/*
 * Reacts to a change in match data by fetching the match timestamp and comparing it with
 * mTimestampPre. Only a strictly newer timestamp leads on to fetching the base and update records,
 * updating the user's status and then routing the change. If the turn belongs to someone else, the
 * update is applied. Otherwise a turn starts: the player and opponent records are written, then
 * matchTurn runs. A zero timestamp with no earlier one saves the match as paused and warns the
 * user.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

suspend fun MainActivity.matchUpdateDataChange(
    matchId: String,
    scope: CoroutineScope
) {
    // The flag suppresses exactly one call: it is cleared and this change is ignored, so the next
    // change is handled normally.
    if (mIsContinueMatch) { mIsContinueMatch = false; return }
    // Each async is awaited at once, so the fetches run one after another; cancelling a completed
    // Deferred has no effect.
    val deferredTimestamp = scope.async { deferredGetMatchTimestamp(this@matchUpdateDataChange, matchId) }
    var timestamp = deferredTimestamp.await().toLong()
    deferredTimestamp.cancel()
    // A missing timestamp with a known earlier one becomes earlier plus 100, for example 5000
    // becomes 5100, so it still passes the newer-than check.
    if ((timestamp == 0L) && (mTimestampPre > 0)) timestamp = mTimestampPre + 100
    // With no earlier timestamp while this device is taking its turn, the current one is adopted,
    // so the check below fails and this change is skipped.
    if ((mTimestampPre == 0L) && isDoingTurn) mTimestampPre = timestamp
    if (timestamp > mTimestampPre) {
        mTimestampPre = timestamp
        val deferredMatchBaseData = scope.async { fetchMatchBaseForId(matchId) }
        val matchBaseData = deferredMatchBaseData.await()
        deferredMatchBaseData.cancel()
        val deferredMatchUpdateData = scope.async { fetchMatchUpdateForId(matchId) }
        val matchUpdateData = deferredMatchUpdateData.await()
        deferredMatchUpdateData.cancel()
        // mTimestampPre has already advanced, so an aborted timestamp is not retried.
        if ((matchBaseData == null) || (matchUpdateData == null)) return
        // Start actions mark the user as playing; paused actions mark the user as not playing.
        if (matchUpdateData.onlineAction!!.startsWith("ONLINE_START"))
            scope.updateUserStatus(this, mPlayerId!!, ads = true, chat = false, playing = true, notifications = true, online = true, singleGame = ed.isSingleGame())
        if (matchUpdateData.onlineAction!!.endsWith("_PAUSED"))
            scope.updateUserStatus(this, mPlayerId!!, ads = true, chat = false, playing = false, notifications = true, online = true, singleGame = ed.isSingleGame())
        if (matchUpdateData.onlineAction == "ONLINE_GAME_OVER") handlerAnimationDices.removeCallbacks(mUpdateAnimationDices)
        // A null player id with a null turn player id also takes the turn branch.
        if (matchUpdateData.turnPlayerId != mPlayerId) {
            isDoingTurn = false
            matchUpdate(matchUpdateData)
        } else {
            // Start turn
            isDoingTurn = true
            if (mPlayerId == null) {
                matchTurn(matchUpdateData)
            } else {
                val playerNames = "${matchBaseData.nameA!!} - ${matchBaseData.nameB!!}"
                val gameType: String = when {
                    (matchBaseData.singleGame!!) -> getString(R.string.typeSingle)
                    else -> getString(R.string.typeDouble)
                }
                // The player record gets the names, the game type in the local language and the
                // timestamp, each wrapped in a Ref.
                val deferredUpdateMatchPlayer = scope.async { deferredUpdateMatchPlayer(this@matchUpdateDataChange, matchId, playerNames, Ref.ObjectRef<String?>().apply { element = gameType }, matchUpdateData, Ref.LongRef().apply { element = timestamp }) }
                deferredUpdateMatchPlayer.await()
                deferredUpdateMatchPlayer.cancel()
                var oppId = matchBaseData.playerIdB
                // The opponent is whichever of players A and B is not the local player, defaulting
                // to B.
                if (mPlayerId == matchBaseData.playerIdB) oppId = matchBaseData.playerIdA
                val deferredUserDataLang = scope.async { getUserLanguage(oppId!!) }
                val oppLang = deferredUserDataLang.await()
                deferredUserDataLang.cancel()
                // The opponent's copy of the game type is localised in the opponent's language.
                val gameTypeOpp: String = when {
                    (matchBaseData.singleGame!!) -> getStringByLocal(this, R.string.typeSingle, null, null, oppLang)
                    else -> getStringByLocal(this, R.string.typeDouble, null, null, oppLang)
                }
                val deferredUpdateMatchOpponent = scope.async { deferredUpdateMatchOpponent(this@matchUpdateDataChange, Ref.ObjectRef<String?>().apply { element = oppId }, matchId, playerNames, Ref.ObjectRef<String?>().apply { element = gameTypeOpp }, matchUpdateData, Ref.LongRef().apply { element = timestamp }) }
                deferredUpdateMatchOpponent.await()
                deferredUpdateMatchOpponent.cancel()
                matchTurn(matchUpdateData)
            }
        }
    } else if (timestamp == 0L) {
        matchDataToDb(false, getPausedStatus())
        showInfoDialog(getString(R.string.matchBreak), getString(R.string.dataUpdateProblem), getString(R.string.ok))
        diceBoard.mOnlinePlayers = ""
        diceBoard.updateBoard(diceRoll, diceHold, diceDouble1, resetLabels = false, rotated = 1, initPip = initRollValues)
    }
}
