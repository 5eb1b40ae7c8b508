/*
 * On a successful task, stores its string result as the user's token, stamps the app version code,
 * writes the user under "users/userId" and resumes with true; on failure it resumes with false.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UserDataCompleteListener(
        private val userData: User?,
        private val userId: String,
        private val continuation: Continuation<Boolean>
) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            userData!!.token = task.result
            userData.appVersionCode = MainActivity.APP_VERSION_CODE
            FirebaseDatabase.getInstance().getReference("users").let {
                it.child(userId).setValue(userData)
                // ServerValue.TIMESTAMP is replaced by the database server's time when the write
                // is applied.
                it.child(userId).child("timestamp").setValue(ServerValue.TIMESTAMP)
            }
            continuation.resume(true)
        } else
            continuation.resume(false)
    }
}
