/*
 * Fetches the current match's update data; throws if mMatchId is null.
 */
package com.lanreren.vienna.escalero

internal class GetMatchUpdateDataTask(private val activity: MainActivity)  {
    suspend operator fun invoke() = activity.getMatchUpdateData(activity.mMatchId!!)
}
