/*
 * Suspends until getTimestampFromServer returns, converts its result with toLong and writes it
 * into the caller's serverTimestamp holder.
 */
package com.lanreren.vienna.escalero

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun MainActivity.loadLeaderboardTimestamp(serverTimestamp: Ref.LongRef) {
    coroutineScope {
        val deferred = async {
            getTimestampFromServer()
        }
        serverTimestamp.element = deferred.await().toLong()

        deferred.cancel()
    }
}
