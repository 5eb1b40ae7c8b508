/*
 * Looks up the language of user toUserId through the activity and returns it.
 */
package com.lanreren.vienna.escalero

suspend fun matchCanceledUserLanguage(activity: MainActivity, toUserId: String): String = activity.getUserLanguage(toUserId)
