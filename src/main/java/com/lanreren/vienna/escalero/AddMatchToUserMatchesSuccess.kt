/*
 * Resumes the suspended caller with true once a task with no result value succeeds; the argument
 * is ignored.
 */
package com.lanreren.vienna.escalero

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AddMatchToUserMatchesSuccess(val continuation: Continuation<Boolean>) : ((Void?) -> Unit) {
    override fun invoke(result: Void?) {
        continuation.resume(true)
    }
}
