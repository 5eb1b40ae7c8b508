/*
 * Defers reading the quick match user id through the activity until invoked.
 */
package com.lanreren.vienna.escalero

internal class DeferredGetQuickMatchUserId(private val activity: MainActivity) {
    suspend operator fun invoke(): String {
        return activity.getQuickMatchUserId()
    }
}
