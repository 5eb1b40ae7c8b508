/*
 * Suspending callable that saves the given user data under mPlayerId, which must be non-null.
 */
package com.lanreren.vienna.escalero

class UpdateUserDataDeferred(private val activity: MainActivity, private val userData: User) {
    suspend operator fun invoke() = activity.updateUserData(activity.mPlayerId!!, userData)
}
