/*
 * Turns any failure of the task into a false result for the suspended caller; the exception itself
 * is dropped.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AddMatchToUserMatchesFailure(val continuation: Continuation<Boolean>) : OnFailureListener {
    override fun onFailure(it: Exception) {
        continuation.resume(false)
    }
}
