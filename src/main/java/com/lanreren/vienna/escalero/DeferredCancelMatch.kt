/*
 * Captures the arguments for the activity's cancelMatch so that the call can run later from a
 * coroutine and return its Boolean result.
 */
package com.lanreren.vienna.escalero

internal class DeferredCancelMatch(
    private val activity: MainActivity,
    private val deleteMatch: Boolean,
    private val matchId: String,
    private val playerIdA: String,
    private val playerIdB: String
) {
    suspend operator fun invoke(): Boolean {
        return activity.cancelMatch(deleteMatch, matchId, playerIdA, playerIdB)
    }
}
