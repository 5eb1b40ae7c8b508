/*
 * Holds the activity so invoke() can later suspend on its getTimestampFromServer.
 */
package com.lanreren.vienna.escalero

class OfflineInvitationDeferredTimestamp (private val activity: MainActivity) {
    suspend operator fun invoke() = activity.getTimestampFromServer()
}
