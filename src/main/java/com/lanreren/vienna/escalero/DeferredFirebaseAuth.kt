/*
 * Passes the account to firebaseAuthWithGoogleAccount and returns its Boolean result unchanged, as
 * a suspending MainActivity extension.
 */
package com.lanreren.vienna.escalero

import com.google.android.gms.auth.api.signin.GoogleSignInAccount

suspend fun MainActivity.deferredFirebaseAuthWithGoogleAccount(
    googleSignInAccount: GoogleSignInAccount
): Boolean {
    return firebaseAuthWithGoogleAccount(googleSignInAccount)
}
