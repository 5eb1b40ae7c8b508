/*
 * Suspending callable that fetches the server timestamp through the activity.
 */
package com.lanreren.vienna.escalero

class TimestampDeferred(private val activity: MainActivity) {
    suspend operator fun invoke() = activity.getTimestampFromServer()
}
