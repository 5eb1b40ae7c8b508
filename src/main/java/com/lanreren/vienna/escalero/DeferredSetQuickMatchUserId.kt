/*
 * Stores the activity's mPlayerId as the quick match user id, and throws if that id is null.
 */
package com.lanreren.vienna.escalero

internal class DeferredSetQuickMatchUserId(private val activity: MainActivity) {
    suspend operator fun invoke(): Boolean {
        return activity.setQuickMatchUserId(activity.mPlayerId!!)
    }
}
