/*
 * Tests the quick match queue, a single value under quickMatch that holds one waiting uid, or "0"
 * when nobody waits. Picking row 0 of Play online either writes the player into the queue, removes
 * their own entry, or offers a match with the uid found there. QuickMatchTimerTask is run by hand
 * to clear a waiting entry.
 */
package com.lanreren.vienna.escalero

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class QuickMatchTest : OnlineTestBase() {
    /**
     * Row 0 of the Play online dialog is Quick match.
     */
    private fun quickMatch(uid: String): MainActivity = online(uid).also { pick(latest(), 0) }

    @Test
    fun nobodyWaitingPutsThePlayerInLineUntilTheTimerRemovesIt() {
        user("alice")
        val activity = quickMatch("alice")
        assertEquals("alice", read("quickMatch"))
        assertEquals("Alice waits for a quick match", activity.btnPlayerResult.text.toString())
        // The timer task is run directly and the looper idled, so its database write and toast
        // have happened.
        QuickMatchTimerTask(activity).run()
        idle()
        // "0" rather than null marks an empty queue.
        assertEquals("0", read("quickMatch"))
        assertEquals("Your quick match request was removed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun waitingAgainRemovesTheOwnRequest() {
        user("alice")
        // A second request while the queue already holds Alice removes her entry instead of
        // waiting twice.
        put("quickMatch", "alice")
        quickMatch("alice")
        assertEquals("0", read("quickMatch"))
        assertEquals("Your quick match request was removed.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anotherWaitingPlayerIsOfferedAndAcceptStartsTheMatch() {
        user("alice")
        // Bob's singleGame false shows as "DOUBLE GAME" in the offer to Alice.
        user("bob", singleGame = false)
        put("quickMatch", "bob")
        val activity = quickMatch("alice")
        val dialog = activity.dialogQuickMatchInvitation
        assertEquals("Bob invites you to a match DOUBLE GAME", text(dialog, R.id.dialogMessage))
        click(dialog, R.id.dialogBtnNo)
        assertFalse(dialog.isShowing)
        // Declining closes the offer and leaves Bob waiting.
        assertEquals("bob", read("quickMatch"))
        click(activity, R.id.btnPlayOnline)
        pick(latest(), 0)
        // Clicked without idle(), so the button text is checked before the queued database work
        // runs.
        dialog.requireViewById<android.view.View>(R.id.dialogBtnYes).performClick()
        assertEquals("Waiting for Bob", activity.btnPlayerResult.text.toString())
        idle()
        assertEquals("0", read("quickMatch"))
        // The waiting player Bob becomes player A of the new match, and the queue is reset to "0".
        assertEquals("bob", read("matches/${activity.mMatchId}/baseData/playerIdA"))
    }

    @Test
    fun waitingIdWithoutUserShowsNothing() {
        user("alice")
        // The queue names a uid with no user record, so no offer is shown and no match starts.
        put("quickMatch", "ghost")
        val activity = quickMatch("alice")
        assertFalse(activity.dialogQuickMatchInvitation.isShowing)
        assertNull(activity.mMatchId)
    }
}
