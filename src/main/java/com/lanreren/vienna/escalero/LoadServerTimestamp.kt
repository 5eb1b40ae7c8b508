/*
 * Fetches the server timestamp in a child coroutine, waits for its text and stores it as a Long in
 * the shared reference.
 */
package com.lanreren.vienna.escalero

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref

suspend fun CoroutineScope.loadServerTimestamp(activity: MainActivity, serverTimestamp: Ref.LongRef){
  val d = async {
    activity.getTimestampFromServer()
  }
  serverTimestamp.element = d.await().toLong()
  d.cancel()
}
