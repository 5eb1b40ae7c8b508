package com.lanreren.vienna.escalero

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Hands a sign-in Task result to a suspended coroutine when the task completes.
 */
internal class SignInOnCompleteListener(private val continuation: Continuation<GoogleSignInAccount?>) :
    OnCompleteListener<GoogleSignInAccount> {
    override fun onComplete(task: Task<GoogleSignInAccount>) {
        // if login is successful go on with returned GoogleSignInAccount object
        // else return null for login that fails
        if (task.isSuccessful) {
            continuation.resume(task.result)
        } else {
            // A failed sign-in resumes with null rather than an exception, so callers must check
            // for null.
            continuation.resume(null)
        }
    }

}
