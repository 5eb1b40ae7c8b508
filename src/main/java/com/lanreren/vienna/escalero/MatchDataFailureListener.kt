/*
 * Turns a Play services task failure into a coroutine result by resuming the waiting continuation
 * with false; the exception is ignored.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class MatchDataFailureListener(private val continuation: Continuation<Boolean>) : OnFailureListener {
    override fun onFailure(it: Exception) = continuation.resume(false)
}
