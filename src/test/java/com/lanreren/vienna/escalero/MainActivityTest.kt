/*
 * Checks that pressing Play online signs in the device account's player. Because a named user
 * record already exists, the name prompt stays closed.
 */
package com.lanreren.vienna.escalero

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainActivityTest : OnlineTestBase() {
    @Test
    fun playOnlineSignsTheDeviceAccountIn() {
        user("alice", "Alice")
        val activity = online("alice")
        // The player id comes from the device account uid set by online().
        assertEquals("alice", activity.mPlayerId)
        // The name dialog stays closed because users/alice already holds a name.
        assertTrue(activity.dialogPlayerName.isShowing.not())
    }
}
