/*
 * Fetches the current match's update data, possibly null; throws if mMatchId is null.
 */
package com.lanreren.vienna.escalero

class StartDialogCurrentMatchUpdateDataCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke(): MatchUpdateData? {
        return activity.getMatchUpdateData(activity.mMatchId!!)
    }
}
