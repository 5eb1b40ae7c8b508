/*
 * Saves user data for the current player; mPlayerId must be non-null.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.updateUser(userData: User): Boolean = updateUserData(mPlayerId!!, userData)
