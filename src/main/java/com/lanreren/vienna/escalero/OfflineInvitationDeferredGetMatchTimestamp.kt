/*
 * Binds a match id so invoke() can later suspend on activity.getMatchTimestamp.
 */
package com.lanreren.vienna.escalero

class OfflineInvitationDeferredGetMatchTimestamp (private val activity: MainActivity, private val matchId: String) {
    suspend operator fun invoke() = activity.getMatchTimestamp(matchId)
}
