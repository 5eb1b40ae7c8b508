/*
 * Fetches the current match's base data; throws if the activity's mMatchId is null.
 */
package com.lanreren.vienna.escalero

class StartDialogCurrentMatchBaseDataCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke(): MatchBaseData? {
        return activity.getMatchBaseData(activity.mMatchId!!)
    }

}
