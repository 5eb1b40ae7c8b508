/*
 * Fetches a player's stored user record, overwrites its status flags from the arguments and writes
 * it back. Each call is awaited before the next, so the write uses the record just read.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun CoroutineScope.updateUserStatus(
        activity: MainActivity,
        playerId: String,
        ads: Boolean,
        chat: Boolean,
        playing: Boolean,
        notifications: Boolean,
        online: Boolean,
        singleGame: Boolean
) {
    val userDataJob = async { activity.getUserData(playerId) }
    val userData = userDataJob.await()
    userDataJob.cancel()
    // Nothing to update when the user has no stored data
    if (userData != null) {
        userData.apply {
            this.ads = ads
            this.chat = chat
            // The current match id is kept only while playing; otherwise it is cleared to an empty
            // string.
            currentMatchId = if (playing) activity.mMatchId else ""
            this.notifications = notifications
            this.online = online
            this.playing = playing
            this.singleGame = singleGame
        }
        val updateUserDataJob = async { activity.updateUserData(playerId, userData) }
        updateUserDataJob.await()
        updateUserDataJob.cancel()
    }
}
