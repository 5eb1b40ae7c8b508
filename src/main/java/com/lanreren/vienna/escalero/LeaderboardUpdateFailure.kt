/*
 * Turns a failed Play Services leaderboard task into resuming the suspended coroutine with false,
 * and discards the exception.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LeaderboardUpdateFailure(private val continuation: Continuation<Boolean>) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        return continuation.resume(false)
    }
}
