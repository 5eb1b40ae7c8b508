/*
 * Suspends on the activity's signIn and hands back its GoogleSignInAccount, which may be null.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

internal class SignInSilentlyGoogleSignInAccountCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke(): GoogleSignInAccount? {
        return activity.signIn()
    }
}
