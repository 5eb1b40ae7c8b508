package com.lanreren.vienna.escalero

/**
 * Suspending wrapper returning getUserData's result for the given user id.
 */
suspend fun MainActivity.deferredGetUserData(inviterUserId: String) : User? {
    return getUserData(inviterUserId)
}
