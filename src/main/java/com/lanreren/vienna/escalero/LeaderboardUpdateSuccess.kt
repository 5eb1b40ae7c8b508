/*
 * Success counterpart for leaderboard updates: resumes the waiting coroutine with true and ignores
 * the Void result.
 */
package com.lanreren.vienna.escalero

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LeaderboardUpdateSuccess(private val continuation: Continuation<Boolean>) : (Void?) -> Unit {
    override fun invoke(result: Void?) {
        return continuation.resume(true)
    }
}
