/*
 * Resumes a suspended caller with false when a Play services task fails. The exception itself is
 * discarded.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class QuickMatchFailureListener(private val continuation: Continuation<Boolean>)
    : OnFailureListener {
    override fun onFailure(exception: Exception) = continuation.resume(false)
}
