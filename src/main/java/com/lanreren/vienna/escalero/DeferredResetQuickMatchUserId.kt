/*
 * Suspends while the activity stores "0" as the quick match user id.
 */
package com.lanreren.vienna.escalero

internal class DeferredResetQuickMatchUserId(private val activity: MainActivity) {
    suspend operator fun invoke(): Boolean {
        return activity.setQuickMatchUserId("0")
    }
}
