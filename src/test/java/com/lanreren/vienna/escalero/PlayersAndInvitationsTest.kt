/*
 * Covers inviting players from the leaderboard and the player lists, and the notification requests
 * that travel between phones. Requests are written under notifications/{uid}/notificationRequests
 * and read back with requests(). deliver() then replays one as an intent on the recipient's
 * activity controller. Tests start several phones in turn, so they keep each controller before
 * starting the next. They check the refusals, the start of a match on acceptance, and the
 * automatic not-available answers.
 */
package com.lanreren.vienna.escalero

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class PlayersAndInvitationsTest : OnlineTestBase() {
    /** Hands a request the server holds to the phone [to], as the phone would. */
    private fun deliver(to: ActivityController<MainActivity>, request: Map<String, Any?>) {
        // Every value is turned into a string extra, so a Long timestamp arrives as text like the
        // real notification.
        to.newIntent(Intent().apply { for ((key, value) in request) putExtra(key, value.toString()) })
        idle()
    }

    @Test
    fun leaderboardRowInvitesThePlayerInTheirLanguage() {
        user("alice")
        user("ben", language = "de")
        put("leaderboard/ben/score", 30L)
        put("leaderboard/ann", mapOf("name" to "Ann", "score" to 50L, "uid" to "ann", "timestamp" to 1L))
        // A row with an empty name is counted in the title "(4)" but is not listed, leaving three
        // rows ordered by score: 50, 30, 20.
        put("leaderboard/nobody", mapOf("name" to "", "score" to 90L, "uid" to "nobody", "timestamp" to 1L))
        val activity = online("alice")
        pick(latest(), 1)
        assertEquals("Leaderboard (4)", text(latest(), R.id.dialogTitle))
        assertEquals(listOf("1. Ann, 50 EP", "2. Ben, 30 EP", "3. Alice, 20 EP"), rows(latest()))
        // Row 1 is Ben, whose score was raised to 30.
        pick(latest(), 1)
        assertEquals("Ben, 30 EP", text(activity.dialogTwoBtn, R.id.dialogMessage))
        click(activity.dialogTwoBtn, R.id.dialogBtnYes)
        val request = requests("ben").single()
        assertEquals("1", request["actionId"])
        // Title and message use Ben's language "de", while the toast for Alice stays in English.
        assertEquals("Einladung", request["title"])
        assertEquals("Alice lädt dich zu einer Partie ein ", request["message"])
        assertEquals("Ben is invited.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playersOnlineAreRecentAndOnlineOftenActiveAreAll() {
        user("alice")
        user("bob")
        user("carol")
        // Carol's timestamp is two hours old, so she is left out of Players online but still
        // appears in Often active.
        put("users/carol/timestamp", System.currentTimeMillis() - 7200000)
        user("dave", online = false)
        val activity = online("alice")
        pick(latest(), 2)
        // The rows are sorted first, so only membership is checked: offline Dave and stale Carol
        // are absent.
        assertEquals(listOf("Bob", "Alice"), rows(latest()).sorted().reversed())
        click(activity, R.id.btnPlayOnline)
        pick(latest(), 3)
        assertEquals(listOf("Dave", "Bob", "Alice", "Carol"), rows(latest()))
    }

    @Test
    fun unavailableOrOutdatedPlayersAreNotInvited() {
        user("alice")
        user("bob", notifications = false)
        user("carol", playing = true, currentMatchId = "other")
        // Dave's version 54 differs from the default 68, so he gets no request and Alice sees the
        // update message.
        user("dave", appVersionCode = 54L)
        val activity = online("alice")
        for (name in listOf("Bob", "Carol", "Dave")) {
            if (name == "Dave") activity.ed.isSingleGame = false
            click(activity, R.id.btnPlayOnline)
            pick(latest(), 1)
            pick(latest(), name)
            if (name != "Dave") assertEquals("$name is not available.", text(activity.dialogInfo, R.id.dialogMessage))
        }
        // Only Dave's attempt reaches this message; for Bob and Carol the not-available text is
        // checked inside the loop.
        assertEquals("Alice - Dave\n\nPlease update the app: the versions differ.", text(activity.dialogInfo, R.id.dialogMessage))
        assertTrue(requests("dave").isEmpty())
    }

    @Test
    fun acceptedInvitationStartsTheMatchOnBothPhones() {
        user("alice")
        user("bob")
        val bob = online("bob")
        pick(latest(), 1)
        pick(latest(), "Alice")
        click(bob.dialogTwoBtn, R.id.dialogBtnYes)
        val alice = online("alice")
        // Overrides the request's timestamp to 300000 ms ago, which the title shows as 5 minutes.
        deliver(controller, requests("alice").single() + ("timestamp" to System.currentTimeMillis() - 300000))
        assertEquals("Invitation: sent 5 minutes ago", text(alice.dialogTwoBtn, R.id.dialogTitle))
        click(alice.dialogTwoBtn, R.id.dialogBtnYes)
        val matchId = alice.mMatchId!!
        // The inviter Bob becomes player A and the accepting Alice becomes player B. The first
        // turn goes to Alice.
        assertEquals("bob", read("matches/$matchId/baseData/playerIdA"))
        assertEquals("alice", read("matches/$matchId/baseData/playerIdB"))
        assertEquals("ONLINE_START", read("matches/$matchId/updateData/onlineAction"))
        assertEquals("alice", read("userMatches/bob/$matchId/turnId"))
        assertEquals("Bob - Alice", read("userMatches/alice/$matchId/players"))
        assertEquals(matchId, read("users/alice/currentMatchId"))
        // Bob is told of the acceptance with actionId "2", and Alice's pending intent is cleared.
        assertEquals("2", requests("bob").single()["actionId"])
        assertEquals("Your turn", alice.btnPlayerResult.text.toString())
        assertNull(alice.notificationIntent)
    }

    @Test
    fun oldInvitationIsNotShownAndRejectClearsIt() {
        user("alice")
        user("bob")
        // An invitation 31 minutes old at start-up shows no dialog, while a later one 1 minute old
        // does.
        val alice = online("alice", notification("1", "bob", age = 31 * 60000))
        assertFalse(alice.dialogTwoBtn.isShowing)
        controller.newIntent(notification("1", "bob", age = 60000))
        idle()
        assertEquals("Invitation: sent 1 minute ago", text(alice.dialogTwoBtn, R.id.dialogTitle))
        click(alice.dialogTwoBtn, R.id.dialogBtnNo)
        assertFalse(alice.dialogTwoBtn.isShowing)
        assertNull(alice.notificationIntent)
        // Rejecting creates no match.
        assertNull(read("matches"))
    }

    @Test
    fun exitNotificationEndsTheMatchAndOthersAreAnsweredNotAvailable() {
        user("alice", playing = true, currentMatchId = "m1")
        user("bob")
        user("carol")
        match("m1", "alice", "bob", "bob")
        val alice = online("alice")
        // Yes continues m1, so Alice is in a running match when the invitations arrive.
        click(alice.dialogTwoBtn, R.id.dialogBtnYes)
        controller.newIntent(notification("1", "carol"))
        idle()
        // A fresh invitation during the match is answered with "7", not available.
        assertEquals("7", requests("carol").single()["actionId"])
        controller.newIntent(notification("1", "carol", age = 20000))
        idle()
        // A second invitation from Carol, 20 seconds old, adds no further request.
        assertEquals(1, requests("carol").size)
        // An aged "7" from the opponent for m1 ends the match silently and deletes matches/m1.
        controller.newIntent(notification("7", "bob", "m1", age = 20000))
        idle()
        assertNull(alice.mMatchId)
        assertFalse(alice.dialogInfo.isShowing)
        assertNull(read("matches/m1"))
        controller.newIntent(notification("7", "bob", "m1"))
        idle()
        // A fresh "7" shows Bob as not available instead.
        assertEquals("Bob is not available.", text(alice.dialogInfo, R.id.dialogMessage))
    }

    @Test
    fun notAvailableAnswerToAnInvitationKeepsEveryMatch() {
        user("zora", playing = true, currentMatchId = "m1")
        user("bob")
        user("kai")
        match("m1", "zora", "bob", "bob")
        // m2 belongs to players with no user records; it must survive along with m1.
        match("m2", "carol", "dave", "carol")
        val kai = online("kai")
        // Kept because the next online() call replaces controller with Zora's phone.
        val kaiPhone = controller
        val zora = online("zora")
        click(zora.dialogTwoBtn, R.id.dialogBtnYes)
        controller.newIntent(notification("1", "kai"))
        idle()
        // Kai's phone receives Zora's answer "7" and only reports her as not available.
        deliver(kaiPhone, requests("kai").single())
        assertEquals("Zora is not available.", text(kai.dialogInfo, R.id.dialogMessage))
        assertNotNull(read("matches/m1"))
        assertNotNull(read("matches/m2"))
    }

    @Test
    fun noticeAboutTheActiveMatchIsNotAnsweredNotAvailable() {
        user("zora")
        user("milan")
        val zora = online("zora")
        pick(latest(), 1)
        pick(latest(), "Milan")
        click(zora.dialogTwoBtn, R.id.dialogBtnYes)
        val milan = online("milan")
        val milanPhone = controller
        deliver(milanPhone, requests("milan").single())
        click(milan.dialogTwoBtn, R.id.dialogBtnYes)
        val matchId = milan.mMatchId!!
        val zoraAgain = online("zora")
        pick(latest(), 4)
        pick(zoraAgain.dialogMatch, "Milan")
        click(zoraAgain.dialogMatch, R.id.dialogBtnYes)
        // Continuing the match on Milan's turn sends him "4".
        assertEquals("4", requests("milan").last()["actionId"])
        deliver(milanPhone, requests("milan").last())
        // Milan is in that same match, so his phone sends Zora no "7"; she holds only the earlier
        // "2".
        assertEquals(listOf("2"), requests("zora").map { it["actionId"] })
        assertEquals(matchId, milan.mMatchId)
        assertNotNull(read("matches/$matchId"))
    }
}
