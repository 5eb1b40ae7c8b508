/*
 * Exercises the My matches list and the live match listener against the database. Each test seeds
 * users and matches through the base helpers, signs a player in, and opens row 4 of the Play
 * online dialog. It then continues, removes or deletes a match, or writes turns into matches/{id}.
 * The assertions check the rows shown, the dialogs, the notification requests sent to the
 * opponent, and what is left under matches and userMatches.
 */
package com.lanreren.vienna.escalero

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class MatchesTest : OnlineTestBase() {
    /**
     * Reopens the Play online dialog and picks row 4, My matches. The button is clicked first
     * because the previous step may have closed the dialog.
     */
    private fun myMatches(activity: MainActivity) {
        click(activity, R.id.btnPlayOnline)
        pick(latest(), 4)
    }

    /** Signs [uid] in, opens My matches and continues the match with [opponent]. */
    private fun continueWith(uid: String, opponent: String): MainActivity = online(uid).also {
        pick(latest(), 4)
        pick(it.dialogMatch, name(opponent))
        click(it.dialogMatch, R.id.dialogBtnYes)
    }

    /**
     * Writes a turn into the match as the server would hold it. The timestamp is written
     * separately, so listeners on the match see two updates.
     */
    private fun move(matchId: String, turn: String, action: String, timestamp: Long) {
        put("matches/$matchId/updateData", mapOf("turnPlayerId" to turn, "onlineAction" to action, "position" to "p"))
        put("matches/$matchId/timestamp", timestamp)
    }

    @Test
    fun myMatchesListsNewestFirstAndContinueAsksTheOpponent() {
        user("alice")
        user("bob")
        user("carol")
        match("m1", "alice", "bob", "alice")
        match("m2", "alice", "carol", "carol")
        // An empty variant is still shown as "single game" in the expected row below.
        put("userMatches/alice/m1/variant", "")
        put("userMatches/alice/m2/variant", "double game")
        put("userMatches/alice/m2/timestamp", "2000")
        // Setting null removes m1's timestamp, so its row ends with ", " and no time, and it sorts
        // after m2 with "2000".
        put("userMatches/alice/m1/timestamp", null)
        val activity = online("alice")
        pick(latest(), 4)
        val rows = rows(activity.dialogMatch)
        assertTrue(rows[0], rows[0].startsWith("Alice - Carol\nCarol's turn, double game, "))
        assertEquals("Alice - Bob\nYour turn, single game, ", rows[1])
        pick(activity.dialogMatch, 1)
        click(activity.dialogMatch, R.id.dialogBtnYes)
        // m1 is on Alice's turn here, and continuing sends Bob a request with actionId "3".
        assertEquals("3", requests("bob").single()["actionId"])
        assertEquals("Bob is asked to continue Alice - Bob.", ShadowToast.getTextOfLatestToast())
        // The board shows both names and Alice's leaderboard score of 20 from user().
        assertEquals("Alice - Bob (20 EP)", activity.diceBoard.mOnlinePlayers)
        assertEquals("Your turn", activity.btnPlayerResult.text.toString())
        assertFalse(activity.mIsContinueMatch)
    }

    @Test
    fun continueNeedsASelectionALiveMatchAnAvailableOpponentAndNoActiveMatch() {
        user("alice")
        user("bob", playing = true, currentMatchId = "other")
        user("carol")
        match("m1", "alice", "bob", "bob")
        match("m3", "alice", "carol", "carol")
        // m2 is listed under userMatches but has no node under matches, so continuing it reports
        // that no match is active and drops the list entry.
        put("userMatches/alice/m2", mapOf("matchId" to "m2", "players" to "Alice - Dave", "turnId" to "alice", "timestamp" to "1500"))
        val activity = online("alice")
        pick(latest(), 4)
        // Yes with no row selected shows the info dialog and keeps the match list open.
        click(activity.dialogMatch, R.id.dialogBtnYes)
        assertEquals("Nothing selected.", text(activity.dialogInfo, R.id.dialogMessage))
        assertTrue(activity.dialogMatch.isShowing)
        pick(activity.dialogMatch, "Dave")
        click(activity.dialogMatch, R.id.dialogBtnYes)
        assertEquals("There is no active match.\nThe match was deleted.", text(activity.dialogInfo, R.id.dialogMessage))
        assertNull(read("userMatches/alice/m2"))
        // Tries three times in turn. Bob is busy in "other", so he is not available. Carol
        // succeeds with no dialog and makes m3 active. Then Bob is refused because m3 is running.
        for ((opponent, message) in listOf("Bob" to "Bob is not available.", "Carol" to null, "Bob" to "Please finish the active match first.")) {
            activity.dialogInfo.dismiss()
            myMatches(activity)
            pick(activity.dialogMatch, opponent)
            click(activity.dialogMatch, R.id.dialogBtnYes)
            assertEquals(message, if (activity.dialogInfo.isShowing) text(activity.dialogInfo, R.id.dialogMessage) else null)
        }
        assertEquals("m3", activity.mMatchId)
    }

    @Test
    fun removeDropsTheMatchForBothPlayers() {
        user("alice")
        user("bob")
        match("m1", "alice", "bob", "bob")
        val activity = online("alice")
        pick(latest(), 4)
        pick(activity.dialogMatch, "Bob")
        // No on a selected row removes the match node and both players' list entries, so the
        // parent nodes read as null.
        click(activity.dialogMatch, R.id.dialogBtnNo)
        assertNull(read("userMatches"))
        assertNull(read("matches"))
    }

    @Test
    fun matchListenerFollowsTheOpponentsMoves() {
        user("alice")
        user("bob", language = "de")
        match("m1", "alice", "bob", "bob")
        // Adds 50 older entries with timestamps 1001 to 1050, so Alice lists 51 matches with m1.
        for (i in 1..50) put("userMatches/alice/x$i", mapOf("matchId" to "x$i", "players" to "X - Y", "turnId" to "bob", "timestamp" to "${1000 + i}"))
        val activity = continueWith("alice", "bob")
        // ONLINE_START on Alice's turn makes her playing, sets her current match, and rewrites
        // both list entries with the match's timestamp 2000 as text.
        move("m1", "alice", "ONLINE_START", 2000L)
        assertEquals(true, read("users/alice/playing"))
        assertEquals("m1", read("users/alice/currentMatchId"))
        assertEquals(mapOf("matchId" to "m1", "players" to "Alice - Bob", "turnId" to "alice", "variant" to "single game", "timestamp" to "2000"),
            read("userMatches/alice/m1"))
        // Bob's entry gets its variant in his language, "de".
        assertEquals("Einzelspiel", read("userMatches/bob/m1/variant"))
        assertEquals("Your turn", activity.btnPlayerResult.text.toString())
        // After the update the oldest extra entry, x1 with 1001, is gone and x2 remains.
        assertNull(read("userMatches/alice/x1"))
        assertNotNull(read("userMatches/alice/x2"))
        move("m1", "bob", "ONLINE_GAME_CONTINUE", 3000L)
        assertEquals("Bob's turn", activity.btnPlayerResult.text.toString())
        // An opponent pause clears Alice's playing flag.
        move("m1", "bob", "ONLINE_B_PAUSED", 4000L)
        assertEquals(false, read("users/alice/playing"))
        move("m1", "bob", "ONLINE_GAME_OVER", 5000L)
        assertEquals("Game over. Play again?", text(activity.dialogTwoBtn, R.id.dialogMessage))
    }

    @Test
    fun zeroTimestampWithNoneKnownPausesTheMatch() {
        user("alice")
        user("bob")
        match("m1", "alice", "bob", "bob")
        // The timestamp is zero before the match is loaded and is written as zero again
        // afterwards.
        put("matches/m1/timestamp", 0L)
        val activity = continueWith("alice", "bob")
        put("matches/m1/timestamp", 0L)
        assertEquals("Match break", text(activity.dialogInfo, R.id.dialogTitle))
        assertEquals("The match data could not be updated.", text(activity.dialogInfo, R.id.dialogMessage))
        assertEquals("ONLINE_A_PAUSED", read("matches/m1/updateData/onlineAction"))
        // The phone writes a paused state as player A and a fresh positive timestamp.
        assertTrue(read("matches/m1/timestamp") as Long > 0)
    }

    @Test
    fun deleteMatchTellsTheOpponentAndRemovesIt() {
        user("alice")
        user("bob")
        match("m1", "alice", "bob", "bob")
        val activity = online("alice")
        // Without a continued match, Delete only reports that no match is active.
        click(activity, R.id.btnDeleteMatch)
        assertEquals("There is no active match.", text(activity.dialogInfo, R.id.dialogMessage))
        val playing = continueWith("alice", "bob")
        click(playing, R.id.btnDeleteMatch)
        // Deleting a running match sends Bob actionId "9" with a message naming Alice, then
        // removes both nodes and clears mMatchId.
        assertEquals("9", requests("bob").last()["actionId"])
        assertEquals("Alice ended the match.", requests("bob").last()["message"])
        assertNull(read("matches"))
        assertNull(read("userMatches"))
        assertNull(playing.mMatchId)
    }

    @Test
    fun rematchNoEndsTheMatchAndYesInvitesAgain() {
        user("alice")
        user("bob")
        user("carol")
        match("m1", "alice", "bob", "bob")
        match("m2", "alice", "carol", "carol")
        // Bob's match ends with No and Carol's with Yes. Each continue first sends the opponent
        // "4", because the match is on their turn.
        for ((opponent, button) in listOf("bob" to R.id.dialogBtnNo, "carol" to R.id.dialogBtnYes)) {
            val activity = continueWith("alice", opponent)
            move(activity.mMatchId!!, opponent, "ONLINE_GAME_OVER", 5000L)
            click(activity.dialogTwoBtn, button)
            assertNull(activity.mMatchId)
        }
        // Bob gets "4" then "8", read in key order.
        assertEquals(listOf("4", "8"), requests("bob").map { it["actionId"] })
        // Carol's order is not checked: Yes also sends "8" plus an invitation "1".
        assertEquals(setOf("4", "8", "1"), requests("carol").map { it["actionId"] }.toSet())
        assertNull(read("userMatches"))
        // No leaves the match node m1 in place, while every list entry is gone.
        assertNotNull(read("matches/m1"))
    }
}
