/*
 * Suspends to get a timestamp string from getTimestampFromServer and returns it unchanged.
 */
package com.lanreren.vienna.escalero

suspend fun MainActivity.fetchServerTimestamp(): String =
    getTimestampFromServer()
