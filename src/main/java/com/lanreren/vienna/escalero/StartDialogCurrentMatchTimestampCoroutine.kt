/*
 * Gets the current match's timestamp as a String; throws if mMatchId is null.
 */
package com.lanreren.vienna.escalero

class StartDialogCurrentMatchTimestampCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke(): String {
        return activity.getMatchTimestamp(activity.mMatchId!!)
    }
}
