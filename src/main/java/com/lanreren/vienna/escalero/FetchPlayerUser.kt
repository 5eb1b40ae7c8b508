/*
 * Suspends to fetch user data for mPlayerId; a null mPlayerId throws NullPointerException.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchPlayerUser(): User? = getUserData(mPlayerId!!)
