/*
 * Binds a user id so invoke() can later suspend on activity.getUserData.
 */
package com.lanreren.vienna.escalero

class PlayerQueryDeferredGetUserData (private val activity: MainActivity, private val fbUserId: String) {
    suspend operator fun invoke() = activity.getUserData(fbUserId)
}
