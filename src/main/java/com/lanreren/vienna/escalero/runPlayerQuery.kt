/*
 * Looks up the leaderboard player at pos and answers with a dialog on activ. Three async steps run
 * one after another, each awaited before the next starts: user id from the list entry, that user's
 * data, then their leaderboard score. The data then selects a version notice, an invitation or a
 * not-available notice.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

suspend fun CoroutineScope.runPlayerQuery(activ: MainActivity, lbList: ArrayList<UserList>, pos: Int)
{
    val playerId_deferred: Deferred<String> = async {
        PlayerQueryDeferredUserIdFromName(activ, lbList, pos)()
    }
    val playerId = playerId_deferred.await()
    playerId_deferred.cancel()

    val userdata_deferred: Deferred<User?> = async {
        PlayerQueryDeferredGetUserData(activ, playerId)()
    }
    val userdata = userdata_deferred.await()
    userdata_deferred.cancel()

    // Missing user data ends the query without showing any dialog.
    if (userdata == null) return

    val score_deferred: Deferred<Long> = async {
        PlayerQueryDeferredLeaderboardScore(activ, playerId)()
    }
    val score = score_deferred.await()
    score_deferred.cancel()

    // Empty for a single game, so the invitation text then names no class.
    val klasse = if (activ.ed.isSingleGame()) "" else activ.getString(R.string.typeDouble).uppercase()
    var msg: String
    // A double game needs the user's appVersionCode to be at least 55; a null value throws.
    if (!activ.ed.isSingleGame()) {
        // Double game started from leaderboard
        if (userdata.appVersionCode!! < 55L) {
            msg = activ.mPlayerName + " - " + userdata.name + "\n\n" + activ.getString(
                    R.string.differentAppVersions)
            activ.showInfoDialog(activ.getString(R.string.info), msg, activ.getString(R.string.ok))
            return
        }
    }
    msg = userdata.name + ", " + score + " EP"
    // Only users with notifications on who are idle or in this match are invited; a null mMatchId
    // compares as "?".
    if (userdata.notifications!!) {
        // a playing user can only be invited into the current match
        if (!userdata.playing!! || (userdata.playing!! && userdata.currentMatchId == (activ.mMatchId?: "?"))) {
            activ.showPlayerQueryDialog(userdata,
                                        activ.getString(R.string.invitationNewGame, klasse),
                                        msg,
                                        activ.getString(R.string.appCancel),
                                        activ.getString(R.string.invitationTitle))
            return
        }
    }
    // Reached when notifications are off or the user plays a different match.
    activ.showInfoDialog(activ.getString(R.string.info),
                         activ.getString(R.string.playerNotAvailable, userdata.name),
                         activ.getString(R.string.ok))
}
