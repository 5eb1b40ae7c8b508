/*
 * Suspending callable that fetches one user's data through the activity.
 */
package com.lanreren.vienna.escalero

class GetUserDataDeferred(private val activity: MainActivity, private val userId: String) {
    suspend operator fun invoke() = activity.getUserData(userId)
}
