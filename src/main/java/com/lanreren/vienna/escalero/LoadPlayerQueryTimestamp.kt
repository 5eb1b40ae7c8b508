/*
 * Suspends until getTimestampFromServer returns, converts its result with toLong and writes it
 * into the caller's timestamp holder.
 */
package com.lanreren.vienna.escalero

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun MainActivity.loadPlayerQueryTimestamp(timestamp: Ref.LongRef) {
    coroutineScope {
        val deferred = async {
            getTimestampFromServer()
        }
        timestamp.element = deferred.await().toLong()

        deferred.cancel()
    }
}
