/*
 * Sets the quick-match user id to "0" and returns the Boolean result.
 */
package com.lanreren.vienna.escalero

internal class SetQuickMatchUserIdTask(private val activity: MainActivity)  {
    suspend operator fun invoke(): Boolean {
        return activity.setQuickMatchUserId("0")
    }

}
