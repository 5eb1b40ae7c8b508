/*
 * Returns the language stored for the given user, used for the notification title.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.continueMatchNotificationDeferredUserLanguage(userId: String) = getUserLanguage(userId)
