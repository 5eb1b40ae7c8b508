/*
 * Suspends until the activity returns a server timestamp string; no match id is needed.
 */
package com.lanreren.vienna.escalero

class StartDialogCurrentMatchTimestampFromServerCoroutine(private val activity: MainActivity) {

    suspend operator fun invoke(): String {
        return activity.getTimestampFromServer()
    }
}
