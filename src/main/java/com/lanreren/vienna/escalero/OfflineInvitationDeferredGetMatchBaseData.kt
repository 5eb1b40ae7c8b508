/*
 * Binds a match id so invoke() can later suspend on activity.getMatchBaseData.
 */
package com.lanreren.vienna.escalero

class OfflineInvitationDeferredGetMatchBaseData (private val activity: MainActivity, private val matchId: String) {
    suspend operator fun invoke() = activity.getMatchBaseData(matchId)
}
