/*
 * Resumes a suspended caller with true once a task succeeds, ignoring the task's result.
 */
package com.lanreren.vienna.escalero

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class QuickMatchSuccessCallback(private val continuation: Continuation<Boolean>)
    : (Void?) -> Unit {
    override fun invoke(void: Void?) = continuation.resume(true)
}
