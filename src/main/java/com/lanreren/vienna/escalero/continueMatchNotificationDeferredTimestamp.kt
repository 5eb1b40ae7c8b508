/*
 * Suspends until the server timestamp is fetched, for continueMatchNotification.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.continueMatchNotificationDeferredTimestamp() = getTimestampFromServer()
