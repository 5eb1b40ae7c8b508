/*
 * Saves the given user data for the current player; mPlayerId must be non-null.
 */
package com.lanreren.vienna.escalero

internal class UpdateUserDataTask(private val activity: MainActivity, private val userData: User)  {
    suspend operator fun invoke() = activity.updateUserData(activity.mPlayerId!!, userData)
}
