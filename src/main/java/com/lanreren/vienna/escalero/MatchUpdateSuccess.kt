/*
 * Resumes the waiting coroutine with true when a match update succeeds; a continuation may be
 * resumed only once.
 */
package com.lanreren.vienna.escalero

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class MatchUpdateSuccess(private val continuation: Continuation<Boolean>) : (Void?) -> Unit {
    override fun invoke(result: Void?) {
        return continuation.resume(true)
    }
}
