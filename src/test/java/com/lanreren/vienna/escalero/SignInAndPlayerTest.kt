/*
 * Covers sign-in, naming a new player, resuming or dropping a running match, the Info menu links,
 * Exit, and a notification passed at start-up. Tests seed users and matches, sign in through
 * online(), and assert on dialog texts, on started intents, and on what ends up in users,
 * leaderboard, matches and quickMatch.
 */
package com.lanreren.vienna.escalero

import android.content.Intent
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SignInAndPlayerTest : OnlineTestBase() {
    /** Alice signs in while her match m1 against Bob waits on Bob's turn. */
    private fun aliceWithRunningMatch(matchId: String = "m1", position: String = "p"): MainActivity {
        // Alice is marked playing in the match, and the match is on Bob's turn.
        user("alice", playing = true, currentMatchId = matchId)
        user("bob")
        match(matchId, "alice", "bob", "bob", position = position)
        return online("alice")
    }

    @Test
    fun signInFailsWithoutDeviceAccountOrWithNewerVersion() {
        // No device account is set, so Play online shows the sign-in failure.
        val activity = start()
        click(activity, R.id.btnPlayOnline)
        assertEquals("Sign-in failed.", text(activity.dialogInfo, R.id.dialogMessage))
        // A server appVersionCode of 70 differs from the 68 that the app writes for a new player,
        // so sign-in stops with the update message.
        put("appVersionCode", 70L)
        user("alice")
        val updated = online("alice")
        assertEquals("Please update the app: the versions differ.", text(updated.dialogInfo, R.id.dialogMessage))
    }

    @Test
    fun knownPlayerGetsPlayOnlineDialogWithOwnScore() {
        user("alice")
        online("alice")
        assertEquals("Alice, 20 EP", text(latest(), R.id.dialogTitle))
        // Rows 0 to 4 in this order are the indices that the other tests pick.
        assertEquals(listOf("Quick match", "Leaderboard", "Players online", "Often active", "My matches"), rows(latest()))
    }

    @Test
    fun newPlayerNameIsSavedAndOldMatchesRemoved() {
        // Bob has no user record yet; the match he is in should be removed when he names himself.
        match("m1", "bob", "carol", "bob")
        val activity = online("bob")
        assertTrue(activity.dialogPlayerName.isShowing)
        activity.dialogPlayerName.requireViewById<EditText>(R.id.playerName).setText("Bob")
        click(activity.dialogPlayerName, R.id.dialogBtnYes)
        @Suppress("UNCHECKED_CAST") val user = read("users/bob") as Map<String, Any?>
        assertEquals("Bob", user["name"])
        assertEquals(68L, user["appVersionCode"])
        assertTrue((user["token"] as String).isNotEmpty() && user["timestamp"] as Long > 0)
        // A new player starts at 15 on the leaderboard, unlike the 20 that user() seeds.
        assertEquals(15L, read("leaderboard/bob/score"))
        assertTrue(read("leaderboard/bob/timestamp") as Long > 0)
        // Both players' entries and the match node are removed.
        assertNull(read("userMatches"))
        assertNull(read("matches"))
        assertFalse(activity.dialogPlayerName.isShowing)
        assertEquals("Bob, 15 EP", text(latest(), R.id.dialogTitle))
    }

    @Test
    fun existingPlayerKeepsTheScoreWhenNamingThemself() {
        // The record lacks a name, so the name dialog opens even though a leaderboard row with
        // score 40 exists.
        put("users/dave", mapOf("uid" to "dave", "language" to "en"))
        put("leaderboard/dave", mapOf("uid" to "dave", "name" to "Dave", "score" to 40L))
        val activity = online("dave")
        activity.dialogPlayerName.requireViewById<EditText>(R.id.playerName).setText("David")
        click(activity.dialogPlayerName, R.id.dialogBtnYes)
        assertEquals("David", read("leaderboard/dave/name"))
        assertEquals(40L, read("leaderboard/dave/score"))
    }

    @Test
    fun takenOrEmptyNameKeepsTheNameDialog() {
        user("carol")
        val activity = online("bob")
        val field = activity.dialogPlayerName.requireViewById<EditText>(R.id.playerName)
        field.setText("Carol")
        click(activity.dialogPlayerName, R.id.dialogBtnYes)
        // A taken name shows a message and clears the field, so the next Yes submits an empty
        // name.
        assertEquals("The name Carol is taken.", text(activity.dialogInfo, R.id.dialogMessage))
        assertEquals("", field.text.toString())
        click(activity.dialogPlayerName, R.id.dialogBtnYes)
        assertTrue(activity.dialogPlayerName.isShowing)
        // Neither attempt writes a user record.
        assertNull(read("users/bob"))
    }

    @Test
    fun currentMatchCanBeContinuedOrDismissed() {
        val activity = aliceWithRunningMatch()
        assertEquals("Alice, your match is still running.", text(activity.dialogTwoBtn, R.id.dialogMessage))
        click(activity.dialogTwoBtn, R.id.dialogBtnYes)
        assertEquals("m1", activity.mMatchId)
        // Continuing on Bob's turn sends him "4".
        assertEquals("4", requests("bob").single()["actionId"])
        // playing is set back to true so that the next start offers the running match again.
        put("users/alice/playing", true)
        val other = online("alice")
        click(other.dialogTwoBtn, R.id.dialogBtnNo)
        assertNull(other.mMatchId)
        assertEquals(false, read("users/alice/playing"))
    }

    @Test
    fun infoOpensPagesInThePlayersLanguageAndTheMailComposer() {
        val activity = start()
        click(activity, R.id.btnInfo)
        pick(latest(), 3)
        // With no user record the page language is "en"; Hans' "de" and new player Nina fall back
        // the same way.
        assertEquals("https://sites.google.com/view/escalero/en", shadowOf(activity).nextStartedActivity.dataString)
        user("hans", language = "de")
        val signedIn = online("hans")
        click(signedIn, R.id.btnInfo)
        pick(latest(), 3)
        assertEquals("https://sites.google.com/view/escalero/de", shadowOf(signedIn).nextStartedActivity.dataString)
        click(signedIn, R.id.btnInfo)
        pick(latest(), 4)
        val mail = shadowOf(signedIn).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Row 4 opens a mail composer addressed to MainActivity.APP_EMAIL.
        assertEquals(MainActivity.APP_EMAIL, mail.data!!.schemeSpecificPart)
        val newPlayer = online("nina")
        click(newPlayer, R.id.btnInfo)
        pick(latest(), 3)
        assertEquals("https://sites.google.com/view/escalero/en", shadowOf(newPlayer).nextStartedActivity.dataString)
    }

    @Test
    fun exitWritesUserOfflineClearsQuickMatchAndPausesTheMatch() {
        put("quickMatch", "alice")
        val activity = aliceWithRunningMatch()
        click(activity.dialogTwoBtn, R.id.dialogBtnYes)
        click(activity, R.id.btnExit)
        assertEquals(false, read("users/alice/online"))
        assertEquals("0", read("quickMatch"))
        // On Bob's turn, exit pauses the match as player A and leaves the turn with Bob.
        assertEquals("ONLINE_A_THEIR_TURN_PAUSED", read("matches/m1/updateData/onlineAction"))
        assertEquals("bob", read("matches/m1/updateData/turnPlayerId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exitOnOwnTurnPausesAndRemovesAnEmptyMatch() {
        val activity = aliceWithRunningMatch()
        click(activity.dialogTwoBtn, R.id.dialogBtnYes)
        put("matches/m1/updateData/turnPlayerId", "alice")
        // Turn and timestamp are written separately; after both, the listener puts Alice in her
        // own turn.
        put("matches/m1/timestamp", 2000L)
        assertTrue(activity.isDoingTurn)
        click(activity, R.id.btnExit)
        assertEquals("ONLINE_A_PAUSED", read("matches/m1/updateData/onlineAction"))
        // With an empty position, exit deletes the match and the opponent's list entry instead of
        // pausing.
        val other = aliceWithRunningMatch("m2", position = "")
        click(other.dialogTwoBtn, R.id.dialogBtnYes)
        click(other, R.id.btnExit)
        assertNull(read("matches/m2"))
        assertNull(read("userMatches/bob/m2"))
    }

    @Test
    fun pendingNotificationIsHandledAfterSignIn() {
        user("alice")
        user("bob")
        // An invitation passed at start waits for sign-in. With age 0, the title reads "just now".
        val activity = online("alice", notification("1", "bob"))
        assertEquals("Bob invites you to a match ", text(activity.dialogTwoBtn, R.id.dialogMessage))
        assertEquals("Invitation: just now", text(activity.dialogTwoBtn, R.id.dialogTitle))
    }
}
