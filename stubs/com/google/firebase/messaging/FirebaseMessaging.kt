// Stand-in for Firebase Cloud Messaging, an outside service: it hands out this process's
// registration token, made once per process. Delivering messages is the server's work.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val id = UUID.randomUUID().toString()

    val token: Task<String> get() = Tasks.forResult(id)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
