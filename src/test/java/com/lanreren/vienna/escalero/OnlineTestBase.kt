/*
 * Base for Robolectric tests that drive MainActivity through clicks, list picks and intents while
 * reading and writing the Firebase database directly. Before each test it clears the database,
 * signs out, removes the device account and sets a fixed ANDROID_ID. Every helper that acts idles
 * the main looper afterwards, so listeners and posted work have run before the caller asserts.
 * controller holds the activity started last, and tests call newIntent on it to hand that phone a
 * notification.
 */
package com.lanreren.vienna.escalero

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Resets the stand-ins and drives MainActivity the way a player and the server would. */
@RunWith(RobolectricTestRunner::class)
abstract class OnlineTestBase {
    /**
     * Looked up on each access rather than cached, so every helper uses whatever instance the
     * database currently returns.
     */
    val db: FirebaseDatabase get() = FirebaseDatabase.getInstance()
    lateinit var controller: ActivityController<MainActivity>

    @Before
    fun resetStandIns() {
        // Runs before every test, so no data, sign-in or device account carries over between
        // tests.
        db.reset()
        FirebaseAuth.getInstance().signOut()
        GoogleSignIn.deviceAccount = null
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6a7b8")
    }

    /**
     * Three idle passes let callbacks run, along with work that those callbacks post.
     */
    fun idle() = repeat(3) { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Replaces controller each time, so a test that needs an earlier phone must keep its
     * controller before starting another.
     */
    fun start(intent: Intent? = null): MainActivity {
        controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java) else Robolectric.buildActivity(MainActivity::class.java, intent)
        return controller.setup().get().also { idle() }
    }

    /** Starts the app on a device holding the account [uid] and presses Play online. */
    fun online(uid: String, intent: Intent? = null): MainActivity {
        // Sets the device account that sign-in reads, then clicks Play online on the new activity.
        GoogleSignIn.deviceAccount = GoogleSignInAccount("g-$uid", uid, uid)
        return start(intent).also { click(it, R.id.btnPlayOnline) }
    }

    fun click(activity: MainActivity, id: Int) {
        activity.requireViewById<android.view.View>(id).performClick()
        idle()
    }

    fun click(dialog: Dialog, id: Int) {
        dialog.requireViewById<android.view.View>(id).performClick()
        idle()
    }

    fun pick(dialog: Dialog, row: Int) {
        dialog.requireViewById<ListView>(R.id.dialogList).performItemClick(null, row, row.toLong())
        idle()
    }

    /**
     * Picks the first row whose text contains [row]. With no match, indexOfFirst gives -1, and
     * that is passed on as the row.
     */
    fun pick(dialog: Dialog, row: String) = pick(dialog, rows(dialog).indexOfFirst { it.contains(row) })

    /**
     * Each row is the adapter item's toString(), which the tests compare to the visible text.
     */
    fun rows(dialog: Dialog): List<String> = dialog.requireViewById<ListView>(R.id.dialogList).adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    fun text(dialog: Dialog, id: Int) = dialog.requireViewById<TextView>(id).text.toString()

    /**
     * Writing null deletes the node in Firebase, which the tests use to remove single children.
     */
    fun put(path: String, value: Any?) {
        db.getReference(path).setValue(value)
        idle()
    }

    /**
     * The value is set inside the callback, so the idle() is needed before returning. An absent
     * path reads as null.
     */
    fun read(path: String): Any? {
        var value: Any? = null
        db.getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return value
    }

    fun latest(): Dialog = ShadowDialog.getLatestDialog()

    fun name(uid: String) = uid.replaceFirstChar { it.uppercase() }

    /** A match between [a] and [b] as the server holds it; both players list it. */
    fun match(id: String, a: String, b: String, turn: String, position: String = "p", action: String = "ONLINE_GAME_CONTINUE") {
        // Seeds the match with timestamp 1000 as a Long. The list entries below use "1000" as
        // text, matching UserMatch.timestamp.
        put("matches/$id", mapOf("baseData" to mapOf("playerIdA" to a, "playerIdB" to b, "nameA" to name(a), "nameB" to name(b), "singleGame" to true),
            "updateData" to mapOf("turnPlayerId" to turn, "onlineAction" to action, "position" to position), "timestamp" to 1000L))
        for (uid in listOf(a, b)) put("userMatches/$uid/$id", mapOf("matchId" to id, "players" to "${name(a)} - ${name(b)}", "turnId" to turn,
            "variant" to "single game", "timestamp" to "1000"))
    }

    /**
     * Writes both the user record and a leaderboard row. The row starts at 20, which the tests see
     * as "20 EP". The default app version is 68, the value a new player's record gets.
     */
    fun user(uid: String, name: String = name(uid), language: String = "en", playing: Boolean = false, currentMatchId: String = "",
             notifications: Boolean = true, singleGame: Boolean = true, appVersionCode: Long = 68L, online: Boolean = true) {
        put("users/$uid", mapOf("uid" to uid, "name" to name, "language" to language, "playing" to playing, "currentMatchId" to currentMatchId,
            "notifications" to notifications, "singleGame" to singleGame, "appVersionCode" to appVersionCode, "online" to online,
            "timestamp" to System.currentTimeMillis()))
        put("leaderboard/$uid", mapOf("uid" to uid, "name" to name, "score" to 20L, "timestamp" to System.currentTimeMillis()))
    }

    /** A notification request as the phone hands it to the app. */
    fun notification(actionId: String, from: String, matchId: String = "", age: Long = 0L): Intent = Intent().putExtra("actionId", actionId)
        .putExtra("fromUserId", from).putExtra("fromUsername", name(from)).putExtra("matchId", matchId)
        .putExtra("timestamp", (System.currentTimeMillis() - age).toString())

    /**
     * toSortedMap orders the requests by push key, which follows creation order, so last() is the
     * newest. A missing node gives an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    fun requests(uid: String): List<Map<String, Any?>> = (read("notifications/$uid/notificationRequests") as Map<String, Any?>?)
        ?.toSortedMap()?.values?.map { it as Map<String, Any?> } ?: emptyList()
}
