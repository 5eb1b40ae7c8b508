package com.lanreren.vienna.escalero

import android.provider.Settings
import android.widget.TextView
import com.google.firebase.database.FirebaseDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Checks the name entered in the player-name dialog. If it is not taken and not empty, it saves
 * the user and leaderboard entries and opens the online dialog.
 */
class ShowUpdatePlayerNameDialogCoroutine(
    private val activity: MainActivity,
    private val playerName: TextView,
    private val isNewPlayer: Boolean
) {

    /**
     * Steps run strictly in sequence: each deferred is awaited before the next one is created.
     */
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val deferredUserIdFromName = coroutineScope.async {
            activity.userIdFromName(playerName) }
        // wait for the lookup of a user with this name
        val userId = deferredUserIdFromName.await()
        // cancel the deferred after await()
        deferredUserIdFromName.cancel()
        // if same player name exists, notify user
        if ("" != userId) {
            val title = activity.getString(R.string.info)
            val message = activity.getString(R.string.playerNameExists,
                playerName.text.toString()
            )
            val positiveBtn = activity.getString(R.string.ok)
            activity.showInfoDialog(title, message, positiveBtn)
            // Clearing the field and returning keeps the name dialog open so another name can be
            // entered.
            playerName.setText("")
            return
        }
        // stop here if no player name was entered
        activity.mPlayerName = playerName.text.toString()
        // Nothing is written for an empty name, and the dialog stays open.
        if (activity.mPlayerName.isNullOrEmpty()) {
            return
        }
        val user = User()
        user.ads = true
        user.appVersionCode = MainActivity.APP_VERSION_CODE
        user.chat = false
        user.currentMatchId = ""
        user.iconImageUri = activity.mPlayerIconImageUri
        user.language = activity.mCurrentLang
        user.name = activity.mPlayerName
        user.notifications = true
        user.online = true
        // first 7 characters of the device's android id
        user.onlineCheckId = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID).subSequence(0, 7).toString()
        user.playing = false
        user.singleGame = activity.ed.isSingleGame
        user.timestamp = 0
        user.token = ""
        user.uid = activity.mPlayerId
        val deferredUpdateUserData = coroutineScope.async {
            UpdateUserDataDeferred(activity, user)() }
        // wait for the user data update
        deferredUpdateUserData.await()
        // cancel the deferred after await()
        deferredUpdateUserData.cancel()

        // a new player starts with 15 points, an existing one keeps the stored score
        activity.mPlayerEp = if (isNewPlayer) {
            15L
        } else {
            activity.getLeaderboardScore(activity.mPlayerId!!).coerceAtLeast(0)
        }
        // name and score for the leaderboard
        val leaderboard = Leaderboard()
        leaderboard.name = activity.mPlayerName
        leaderboard.score = activity.mPlayerEp
        leaderboard.uid = activity.mPlayerId
        val deferredUpdateLeaderboardData = coroutineScope.async {
            activity.updateLeaderboardDataForPlayer(leaderboard) }
        // wait for the leaderboard update
        deferredUpdateLeaderboardData.await()
        // cancel the deferred after await()
        deferredUpdateLeaderboardData.cancel()
        // read the player's matches once
        val database = FirebaseDatabase.getInstance()
        val myRef = database.getReference("userMatches/" + activity.mPlayerId!!)
        val removedMatchListener = UserMatchListener(
            activity,
            myRef
        )
        // A single-value listener fires once with the current data and is then detached.
        myRef.addListenerForSingleValueEvent(removedMatchListener)

        activity.showPlayOnlineDialog()
        // Reached only after a unique, non-empty name was saved; both early returns skip this
        // dismissal.
        activity.dialogPlayerName.dismiss()
    }
}
