/*
 * Suspending wrapper that returns the activity's quick-match user id.
 */
package com.lanreren.vienna.escalero

internal class GetQuickMatchUserIdTask(private val activity: MainActivity)  {
    suspend operator fun invoke() = activity.getQuickMatchUserId()
}
