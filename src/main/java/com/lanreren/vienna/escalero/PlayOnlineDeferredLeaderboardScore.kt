/*
 * Calls activity.getLeaderboardScore with mPlayerId read at invoke time, and throws
 * NullPointerException if it is null.
 */
package com.lanreren.vienna.escalero

class PlayOnlineDeferredLeaderboardScore(private val activity: MainActivity) {

    suspend operator fun invoke() = activity.getLeaderboardScore(activity.mPlayerId!!)
}
