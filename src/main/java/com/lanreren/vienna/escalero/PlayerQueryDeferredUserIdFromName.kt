/*
 * Reads lbList[index].playerName only when invoked, so list changes made before then count, and
 * passes it to getUserIdFromName; an out-of-range index throws.
 */
package com.lanreren.vienna.escalero

class PlayerQueryDeferredUserIdFromName (private val activity: MainActivity, private val lbList: ArrayList<UserList>, private val index: Int) {
    suspend operator fun invoke() = activity.getUserIdFromName(lbList[index].playerName)
}
