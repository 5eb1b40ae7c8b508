package com.lanreren.vienna.escalero

/**
 * Binds one user id so its suspend lookup can be called later without arguments.
 */
internal class DeferredGetUserData(private val activity: MainActivity, private val userId: String) {
    suspend operator fun invoke(): User {
        return activity.getUserData(userId)
    }
}
