/*
 * Logs the player out: when updateUser is true and the player id and name are non-blank, it writes
 * an offline user record, clears the quick-match slot if this player holds it, then saves or
 * removes the current match. If isFinishApp is true, it resets the start settings and closes the
 * activity. Each remote step runs as an async job on the given scope and is awaited before the
 * next, so the steps always run in order.
 */
package com.lanreren.vienna.escalero

import android.provider.Settings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

@Suppress("BlockingMethodInNonBlockingContext")
suspend fun logOutUpdateUser(scope: CoroutineScope, activity: MainActivity, updateUser: Boolean, isFinishApp: Boolean) {

    val playerId = activity.mPlayerId
    val playerName = activity.mPlayerName

    // If the id or name is null or blank, all remote work is skipped, but the app can still be
    // finished below.
    if (updateUser && !playerId.isNullOrBlank() && !playerName.isNullOrBlank()) {
        val userData = User()
        with(userData) {
            ads = true
            appVersionCode = MainActivity.APP_VERSION_CODE
            chat = false
            currentMatchId = ""
            iconImageUri = activity.mPlayerIconImageUri
            language = activity.mCurrentLang
            name = activity.mPlayerName
            notifications = true
            online = false
            // onlineCheckId holds the first seven characters of the device's ANDROID_ID.
            onlineCheckId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID).substring(0, 7)
            playing = false
            singleGame = activity.ed.isSingleGame()
            timestamp = 0L
            token = ""
            uid = activity.mPlayerId
        }
        val updateUserDeferred = scope.async { activity.updateUser(userData) }
        updateUserDeferred.await()
        updateUserDeferred.cancel()

        val quickMatchUserIdDeferred = scope.async { GetQuickMatchUserIdTask(activity)() }
        val quickMatchUserId = quickMatchUserIdDeferred.await()
        quickMatchUserIdDeferred.cancel()

        // SetQuickMatchUserIdTask runs only when the stored quick-match user is this player, so
        // another player's entry is left alone.
        if (quickMatchUserId == activity.mPlayerId) {
            val setQuickMatchUserIdDeferred = scope.async { SetQuickMatchUserIdTask(activity)() }
            setQuickMatchUserIdDeferred.await()
            setQuickMatchUserIdDeferred.cancel()
        }

        if (activity.mMatchId != null) {
            val matchUpdateDeferred = scope.async { GetMatchUpdateDataTask(activity)() }
            val matchUpdate = matchUpdateDeferred.await()
            matchUpdateDeferred.cancel()
            if (matchUpdate != null && activity.mOpponentId != null) {
                // An empty position removes the match; any other position saves it with its paused
                // status.
                if (matchUpdate.position == "") {
                    activity.startRemoveMatch(true, activity.mMatchId!!, activity.mPlayerId!!, activity.mOpponentId!!)
                } else {
                    if (activity.isDoingTurn) {
                        activity.matchDataToDb(false, activity.getPausedStatus())
                    } else {
                        // When it is not this player's turn, every "_PAUSED" in the status is
                        // rewritten, e.g. "A_PAUSED" becomes "A_THEIR_TURN_PAUSED".
                        val matchBaseDataString = activity.getPausedStatus().replace("_PAUSED", "_THEIR_TURN_PAUSED")
                        activity.matchDataToDb(true, matchBaseDataString)
                    }
                }
            }
        }
    }

    // This runs whatever updateUser is, and only after all the awaited steps above have finished.
    if (isFinishApp) {
        activity.setAppStart(true)
        activity.setRunPrefs()
        activity.finish()
    }
}
