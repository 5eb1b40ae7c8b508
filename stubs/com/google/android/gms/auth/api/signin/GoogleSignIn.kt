// Stand-in for the Google sign-in service, an outside service: it answers with the device's account,
// which the host sets (the start and the tests do); with none set, the sign-in fails.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** The signed-in account; in this stand-in the id token names the user. */
class GoogleSignInAccount(val id: String?, val idToken: String?, val displayName: String?)

class GoogleSignInOptions private constructor() {
    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor() {
    fun silentSignIn(): Task<GoogleSignInAccount> =
        GoogleSignIn.deviceAccount?.let { Tasks.forResult(it) } ?: Tasks.forException(IllegalStateException("Sign-in required"))
}

object GoogleSignIn {
    /** The account the device holds, set by the host; null when it holds none. */
    @JvmStatic
    var deviceAccount: GoogleSignInAccount? = null

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()
}
