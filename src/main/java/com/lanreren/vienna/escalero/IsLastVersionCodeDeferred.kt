/*
 * Suspending callable that returns the activity's latest version code check.
 */
package com.lanreren.vienna.escalero

class IsLastVersionCodeDeferred(private val activity: MainActivity) {
    suspend operator fun invoke() = activity.isLatestVersionCode()
}
