/*
 * Suspends to fetch user data for mOpponentId, which must be set before calling or this throws.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchOpponentUser(): User? = getUserData(mOpponentId!!)
