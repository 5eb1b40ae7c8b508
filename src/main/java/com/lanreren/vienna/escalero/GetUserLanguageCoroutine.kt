/*
 * Returns getUserLanguage for the activity's mPlayerId, throwing NullPointerException if mPlayerId
 * is null.
 */
package com.lanreren.vienna.escalero

suspend fun getUserLanguageCoroutine(activity: MainActivity) =
    activity.getUserLanguage(activity.mPlayerId!!)
