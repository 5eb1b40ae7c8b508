/*
 * Both the extension function and the invokable class pass a user id to the activity's getUserData
 * and return its nullable User.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.deferredGetUserData(inviterUserId: String) : User? {
    return getUserData(inviterUserId)
}

internal class DeferredGetUserData(private val activity: MainActivity, private val userId: String) {
    suspend operator fun invoke(): User? {
        return activity.getUserData(userId)
    }
}
