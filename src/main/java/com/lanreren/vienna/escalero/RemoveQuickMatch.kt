/*
 * Clears the quick match by storing "0" through setQuickMatchUserId, then confirms it with a long
 * toast.
 */
package com.lanreren.vienna.escalero

import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

suspend fun MainActivity.removeQuickMatch(scope: CoroutineScope) {
    scope
        .async {
            setQuickMatchUserId("0")
        }.also {
            // Awaiting first makes the toast appear only after the update has finished.
            it.await()
            it.cancel()
        }

    Toast.makeText(applicationContext, getString(R.string.removedQuickMatch), Toast.LENGTH_LONG).show()
}
