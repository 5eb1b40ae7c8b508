/*
 * Suspending MainActivity extension that returns getTimestampFromServer's string unchanged;
 * callers parse it as a Long.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.deferredTimestamp(): String {
    return getTimestampFromServer()
}
