/*
 * Runs the online game from this screen. It signs in silently with Google and passes that
 * credential to Firebase Auth, checks the app version and the stored player record, and then
 * offers quick match, player lists and the player's own matches in reusable dialogs. Each database
 * read is a suspend function that waits until a listener resumes its continuation, and each write
 * resumes when its task succeeds or fails. The current match lives in the m* fields, which
 * initOnline resets, and one listener on the match's timestamp node drives updates. A notification
 * intent waits in notificationIntent until a player id exists.
 */
package com.lanreren.vienna.escalero

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Timer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * The main screen. It owns the online play: the player's and the match's state, the dialogs, and
 * the database reads and writes that the flows await.
 */
class MainActivity : Activity() {
    companion object {
        /** Placeholder address for the players' mails, to be replaced by the real one. */
        const val APP_EMAIL = "support@example.invalid"
        /**
         * isLatestVersionCode compares this with the server's appVersionCode; a server value of 69
         * marks this build as outdated, and 68 or lower accepts it.
         */
        const val APP_VERSION_CODE = 68L
    }

    /**
     * Runs on the main thread and is cancelled in onDestroy, so every flow launched from the
     * dialogs stops with the activity.
     */
    val scope = MainScope()
    private val database get() = FirebaseDatabase.getInstance()
    /**
     * A daemon timer, so a pending quick-match wait cannot keep the process alive; onDestroy
     * cancels it.
     */
    private val quickMatchTimer = Timer(true)

    var mPlayerId: String? = null
    var mPlayerName: String? = null
    var mMatchId: String? = null
    var mOpponentId: String? = null
    var mOpponentName: String? = null
    var mMatchBaseData: MatchBaseData? = null
    var mMatchUpdateData: MatchUpdateData? = null
    /**
     * The server timestamp of this player's last match write, set by matchDataToDb and reset to 0
     * by initOnline.
     */
    var mTimestampPre = 0L
    var mIsContinueMatch = false
    var isDoingTurn = false
    var isOnlineActive = false
    /**
     * "A" for the player who sent the invitation and "B" for the one who accepted it, as set in
     * initMatch; getPausedStatus builds its status from this letter.
     */
    var mPlayerABC = "A"
    var mOpponentABC = "B"
    var mPlayerEp = 0L
    var mPlayerIconImageUri: String? = ""
    var mCurrentLang: String? = Locale.getDefault().language
    lateinit var prefs: SharedPreferences
    lateinit var ed: GameData
    /**
     * The fetch methods clear these shared lists, and their listeners receive this activity to
     * fill them. Anyone who keeps rows across fetches must copy them first, as showPlayers and
     * showMyMatches do.
     */
    val userListArray = ArrayList<UserList>()
    val matchList = ArrayList<MatchList>()
    /**
     * These two are kept as a pair so that the one live match listener can be removed before a new
     * one is attached, and in initOnline.
     */
    var refMatch: DatabaseReference? = null
    var refMatchListener: ValueEventListener? = null
    val infoIntent = Intent(Intent.ACTION_VIEW)
    var notificationIntent: Intent? = null
    lateinit var dialogTwoBtn: Dialog
    lateinit var dialogInfo: Dialog
    lateinit var dialogMatch: Dialog
    lateinit var dialogPlayerName: Dialog
    lateinit var dialogQuickMatchInvitation: Dialog
    private lateinit var dialogList: Dialog
    private var isNewPlayer = false
    lateinit var btnPlayerResult: TextView
    lateinit var diceBoard: DiceBoard
    /**
     * All zero at the start, so DiceBoard shows initRollValues in place of rolls.
     */
    val diceRoll = IntArray(5)
    val diceHold = BooleanArray(5)
    val diceDouble1 = BooleanArray(5)
    val initRollValues = intArrayOf(1, 2, 3, 4, 5)
    val handlerAnimationDices = Handler(Looper.getMainLooper())
    /**
     * When posted through handlerAnimationDices, this redraws the board on the main looper.
     */
    val mUpdateAnimationDices = Runnable { diceBoard.invalidate() }
    /**
     * Set when this player takes the quick-match slot.
     */
    var quickMatchUpdateTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // isSingleGame defaults to true until setRunPrefs stores a choice under the same key.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        ed = GameData(prefs.getBoolean("isSingleGame", true))
        diceBoard = requireViewById(R.id.diceBoard)
        btnPlayerResult = requireViewById(R.id.btnPlayerResult)
        // Three separate dialogs share one layout, so each keeps its own title, message and button
        // handlers.
        dialogTwoBtn = dialog(R.layout.dialog_two_btn)
        dialogInfo = dialog(R.layout.dialog_two_btn)
        dialogQuickMatchInvitation = dialog(R.layout.dialog_two_btn)
        dialogMatch = dialog(R.layout.dialog_list)
        dialogList = dialog(R.layout.dialog_list)
        dialogPlayerName = dialog(R.layout.dialog_player_name)
        // isNewPlayer is set by playOnline before this dialog is shown, so the click passes
        // whether a user record exists.
        dialogPlayerName.requireViewById<View>(R.id.dialogBtnYes).setOnClickListener {
            val field = dialogPlayerName.requireViewById<EditText>(R.id.playerName)
            scope.launch { ShowUpdatePlayerNameDialogCoroutine(this@MainActivity, field, isNewPlayer)(this) }
        }
        requireViewById<View>(R.id.btnPlayOnline).setOnClickListener { scope.launch { playOnline() } }
        requireViewById<View>(R.id.btnInfo).setOnClickListener { showInfoMenu() }
        requireViewById<View>(R.id.btnDeleteMatch).setOnClickListener {
            if (mMatchId == null) showInfoDialog(getString(R.string.info), getString(R.string.noActiveMatch), getString(R.string.ok))
            else scope.launch { deleteMatchCoroutine(this@MainActivity) }
        }
        requireViewById<View>(R.id.btnExit).setOnClickListener { scope.launch { logOutUpdateUser(scope, this@MainActivity, true, true) } }
        setAppStart(true)
        // Needs diceBoard, so it runs after the views are looked up.
        diceBoard.updateBoard(diceRoll, diceHold, diceDouble1, resetLabels = true, rotated = 1, initPip = initRollValues)
        // Only kept here; it is handled at the end of playOnline, once sign-in has set mPlayerId.
        if (intent.hasExtra("actionId")) notificationIntent = intent
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent without actionId is ignored. Without a player id the intent is only stored and
        // waits for playOnline.
        if (!intent.hasExtra("actionId")) return
        notificationIntent = intent
        if (mPlayerId != null) handleNotificationIntent()
    }

    override fun onDestroy() {
        // Stops the timer and all coroutines before the activity is torn down, so no callback
        // touches dead views.
        quickMatchTimer.cancel()
        scope.cancel()
        super.onDestroy()
    }

    private fun dialog(layout: Int) = Dialog(this).apply { setContentView(layout) }

    // ---- database reads, each awaiting its listener ----

    suspend fun getTimestampFromServer(): String {
        // Writes the server-time placeholder to the player's own node, or to "device" before
        // sign-in, and then reads the node back, so the value that comes back is the server's
        // clock.
        val ref = database.getReference("serverTime").child(mPlayerId ?: "device")
        ref.setValue(ServerValue.TIMESTAMP)
        return suspendCoroutine { ref.addListenerForSingleValueEvent(TimestampFromServerListener(it, ref, this)) }
    }

    /**
     * Like every read here, suspendCoroutine keeps the caller suspended until the listener calls
     * resume. A second resume on the same continuation throws IllegalStateException.
     */
    suspend fun getUserData(userId: String): User? {
        val ref = database.getReference("users").child(userId)
        return suspendCoroutine { ref.addValueEventListener(UserDataListener(it, ref)) }
    }

    suspend fun getUserLanguage(userId: String): String {
        val ref = database.getReference("users").child(userId)
        return suspendCoroutine { ref.addValueEventListener(UserLanguageListener(it, ref)) }
    }

    suspend fun getMatchBaseData(matchId: String): MatchBaseData? {
        val ref = database.getReference("matches").child(matchId).child("baseData")
        return suspendCoroutine { ref.addValueEventListener(MatchBaseDataListener(it, ref)) }
    }

    suspend fun getMatchUpdateData(matchId: String): MatchUpdateData? {
        val ref = database.getReference("matches").child(matchId).child("updateData")
        return suspendCoroutine { ref.addValueEventListener(MatchUpdateDataListener(it, ref)) }
    }

    suspend fun getMatchTimestamp(matchId: String): String {
        val ref = database.getReference("matches").child(matchId).child("timestamp")
        return suspendCoroutine { ref.addValueEventListener(MatchTimestampListener(it, ref)) }
    }

    suspend fun getLeaderboardScore(userId: String): Long {
        val ref = database.getReference("leaderboard").child(userId)
        return suspendCoroutine { ref.addValueEventListener(LeaderboardScoreListener(it, ref)) }
    }

    suspend fun getLeaderboardCount(): Long =
        suspendCoroutine { database.getReference("leaderboard").addListenerForSingleValueEvent(LeaderboardCountListener(it)) }

    /**
     * Clears the shared list and fills serverTimestamp before the query, so the listener can
     * measure entries against server time.
     */
    suspend fun getLeaderboardScores(): ArrayList<UserList> {
        userListArray.clear()
        val serverTimestamp = Ref.LongRef()
        loadLeaderboardTimestamp(serverTimestamp)
        // Scores are sorted in ascending order, so limitToLast(100) gives the 100 highest.
        val query = database.getReference("leaderboard").orderByChild("score").limitToLast(100)
        val day = 86400000
        return suspendCoroutine {
            // 200L * day is computed as a Long: 17,280,000,000 ms. The same product in Int would
            // overflow, since the Int maximum is about 2.1 billion.
            query.addValueEventListener(LeaderboardScoresListener(true, Ref.IntRef(), it, this, query, Ref.IntRef(), serverTimestamp, 200L * day, day))
        }
    }

    suspend fun getPlayerQueryArray(isOnline: Boolean): ArrayList<UserList> {
        userListArray.clear()
        val timestamp = Ref.LongRef()
        loadPlayerQueryTimestamp(timestamp)
        // Takes the 50 users with the most recent timestamp; the listener picks online or
        // often-active players from them by isOnline.
        val query = database.getReference("users").orderByChild("timestamp").limitToLast(50)
        return suspendCoroutine { query.addValueEventListener(PlayerQueryArrayListener(it, this, query, timestamp, Ref.IntRef(), isOnline)) }
    }

    suspend fun getUserIdFromName(name: String): String {
        // Exact match on the stored name.
        val query = database.getReference("users").orderByChild("name").equalTo(name)
        return suspendCoroutine { query.addListenerForSingleValueEvent(UserIdFromNameListener(it, query)) }
    }

    suspend fun getQuickMatchUserId(): String {
        val ref = database.getReference("quickMatch")
        return suspendCoroutine { ref.addValueEventListener(QuickMatchUserIdListener(it, ref)) }
    }

    suspend fun getUserMatches(playerId: String): ArrayList<MatchList> {
        matchList.clear()
        val serverTimestamp = Ref.LongRef()
        // coroutineScope returns only after every child launched inside it has finished, so the
        // timestamp is ready before the query.
        coroutineScope { loadServerTimestamp(this@MainActivity, serverTimestamp) }
        val ref = database.getReference("userMatches").child(playerId)
        return suspendCoroutine {
            ref.orderByChild("timestamp").addListenerForSingleValueEvent(UserMatchesListener(it, this, serverTimestamp, ref))
        }
    }

    /**
     * A missing or non-numeric value falls back to this build's code and counts as current, and a
     * cancelled read also resumes with true, so read errors never block play.
     */
    suspend fun isLatestVersionCode(): Boolean = suspendCoroutine { continuation ->
        database.getReference("appVersionCode").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                continuation.resume(((snapshot.value as? Number)?.toLong() ?: APP_VERSION_CODE) <= APP_VERSION_CODE)
            }

            override fun onCancelled(error: DatabaseError) = continuation.resume(true)
        })
    }

    // ---- database writes ----

    private fun Task<Void>.onResult(success: (Void?) -> Unit, failure: OnFailureListener) {
        // Adapts a Task<Void> to the callback style used by the writes below; success passes null.
        addOnSuccessListener(SuccessListenerAdapter { success(null) }).addOnFailureListener(failure)
    }

    suspend fun setQuickMatchUserId(userId: String): Boolean = suspendCoroutine {
        // quickMatch is a single node, so at most one player waits at a time, and this write
        // replaces whoever was stored.
        database.getReference("quickMatch").setValue(userId).onResult(QuickMatchSuccessCallback(it), QuickMatchFailureListener(it))
    }

    suspend fun updateUserData(userId: String, userData: User): Boolean = suspendCoroutine {
        // Waits for the FCM token first; the listener gets the user data and id to finish the
        // write and resume.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(UserDataCompleteListener(userData, userId, it))
    }

    suspend fun updateLeaderboardData(playerId: String, leaderboard: Leaderboard): Boolean {
        val ref = database.getReference("leaderboard").child(playerId)
        // Only this first write decides the result. The server timestamp is written afterwards
        // without waiting, whether or not the first write succeeded.
        val success = suspendCoroutine { ref.setValue(leaderboard).onResult(LeaderboardUpdateSuccess(it), LeaderboardUpdateFailure(it)) }
        ref.child("timestamp").setValue(ServerValue.TIMESTAMP)
        return success
    }

    suspend fun addMatchToUserMatches(userId: String, matchId: String, players: String, variant: String?, turnId: String, timestamp: String): Boolean {
        val userMatch = UserMatch()
        userMatch.matchId = matchId
        userMatch.players = players
        userMatch.turnId = turnId
        userMatch.variant = variant
        userMatch.timestamp = timestamp
        return suspendCoroutine {
            // Stores a summary of the match under userMatches/<userId>/<matchId>.
            database.getReference("userMatches").child(userId).child(matchId).setValue(userMatch)
                .onResult(AddMatchToUserMatchesSuccess(it), AddMatchToUserMatchesFailure(it))
        }
    }

    suspend fun cancelMatch(deleteMatch: Boolean, matchId: String, playerIdA: String?, playerIdB: String?): Boolean {
        val userMatches = database.getReference("userMatches")
        // One removal per non-null player id. For example, if only player A is given and
        // deleteMatch is true, two removals run. whenAll reports success only when all of them
        // succeed, and with no tasks it succeeds at once.
        val tasks = listOfNotNull(playerIdA, playerIdB).map { userMatches.child(it).child(matchId).removeValue() }.toMutableList()
        if (deleteMatch) tasks.add(database.getReference("matches").child(matchId).removeValue())
        return suspendCoroutine { Tasks.whenAll(tasks).onResult(CancelMatchSuccess(it), CancelMatchFailure(it)) }
    }

    suspend fun updateMatchData(matchId: String?, matchBaseData: MatchBaseData?, matchUpdateData: MatchUpdateData?, serverTimestamp: Long): Boolean {
        // A null match id returns false without writing anything.
        val ref = database.getReference("matches").child(matchId ?: return false)
        ref.child("baseData").setValue(matchBaseData)
        ref.child("updateData").setValue(matchUpdateData)
        // Only the timestamp write is awaited, and it is issued last. Listeners from
        // startMatchUpdateListener fire on that node after the data writes have been sent.
        return suspendCoroutine { ref.child("timestamp").setValue(serverTimestamp).onResult(MatchUpdateSuccess(it), MatchDataFailureListener(it)) }
    }

    // ---- sign-in ----

    suspend fun signIn(): GoogleSignInAccount? = suspendCoroutine {
        // Silent sign-in only, with no account picker; the listener turns the result into an
        // account or null.
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).silentSignIn().addOnCompleteListener(SignInOnCompleteListener(it))
    }

    suspend fun firebaseAuthWithGoogleAccount(account: GoogleSignInAccount): Boolean = suspendCoroutine { continuation ->
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null)).addOnCompleteListener { task ->
            if (task.isSuccessful) mPlayerId = auth.currentUser?.uid
            continuation.resume(task.isSuccessful && mPlayerId != null)
        }
    }

    // ---- match state ----

    fun startRemoveMatch(deleteMatch: Boolean, matchId: String, playerIdA: String?, playerIdB: String?) {
        scope.launch {
            // When the removed match is the current one, the local state is reset and the user is
            // marked not playing before the database entries go. An empty id skips the database
            // step.
            if (matchId == mMatchId) {
                initOnline()
                setNoActiveMatch()
            }
            if (matchId != "") cancelMatch(deleteMatch, matchId, playerIdA, playerIdB)
        }
    }

    fun matchCanceled(opponentId: String, matchId: String, actionId: String) {
        scope.launch {
            // Fetches the opponent's language so that the title and message are written in it.
            val userLanguage = matchCanceledUserLanguage(this@MainActivity, opponentId)
            val timestamp = matchCanceledTimestamp(this@MainActivity)
            val data = HashMap<String, String>()
            data["title"] = getStringByLocal(this@MainActivity, R.string.info, null, null, userLanguage)
            data["message"] = getStringByLocal(this@MainActivity, R.string.matchCanceled, mPlayerName ?: "", null, userLanguage)
            data["actionId"] = actionId
            data["matchId"] = matchId
            data["fromUsername"] = mPlayerName ?: ""
            data["fromUserId"] = mPlayerId ?: ""
            data["fromGpsId"] = ""
            data["toUsername"] = ""
            data["toUserId"] = opponentId
            data["toGpsId"] = ""
            data["timestamp"] = timestamp
            // push() gives every request its own key. The keys actionId, matchId, fromUsername,
            // fromUserId and timestamp are the extras that handleNotificationIntent reads.
            database.getReference("notifications").child(opponentId).child("notificationRequests").push().setValue(data)
        }
    }

    suspend fun matchDataToDb(theirTurn: Boolean, onlineAction: String) {
        // Does nothing without update data. turnPlayerId names the opponent when theirTurn is
        // true, else this player.
        val updateData = mMatchUpdateData ?: return
        updateData.onlineAction = onlineAction
        updateData.turnPlayerId = if (theirTurn) mOpponentId else mPlayerId
        // The server time string must parse as a number, or toLong throws NumberFormatException.
        mTimestampPre = matchDataToDbTimestamp(this).toLong()
        matchDataToDbUpdateDb(this, mTimestampPre)
    }

    /**
     * For player "B" this gives "ONLINE_B_PAUSED".
     */
    fun getPausedStatus(): String = "ONLINE_" + mPlayerABC + "_PAUSED"

    /**
     * Accepts an invitation. The inviter becomes A, this player becomes B and moves first.
     * initOnline clears any old match before the new fields are set, and mOpponentName must be set
     * before setOpponentData builds the label. The match is written before the listener starts,
     * and invitationAccepted runs last. push().key makes an id on the client without writing. The
     * singleGame setting falls back to the local one when the inviter has none.
     */
    fun initMatch(userId: String) {
        scope.launch {
            val inviter = getUserData(userId) ?: return@launch
            initOnline()
            val matchId = database.getReference("matches").push().key!!
            val baseData = MatchBaseData()
            baseData.playerIdA = userId
            baseData.playerIdB = mPlayerId
            baseData.nameA = inviter.name
            baseData.nameB = mPlayerName
            baseData.singleGame = inviter.singleGame ?: ed.isSingleGame
            val updateData = MatchUpdateData()
            updateData.turnPlayerId = mPlayerId
            updateData.onlineAction = "ONLINE_START"
            updateData.position = ""
            mMatchId = matchId
            mMatchBaseData = baseData
            mMatchUpdateData = updateData
            mOpponentName = inviter.name
            mPlayerABC = "B"
            setOpponentData(userId, "A")
            updateMatchData(matchId, baseData, updateData, getTimestampFromServer().toLong())
            startMatchUpdateListener(matchId)
            invitationAccepted(userId, matchId)
        }
    }

    fun startMatchUpdateListener(matchId: String) {
        // Detaches the previous match listener, so these fields track at most one attached
        // listener.
        refMatchListener?.let { refMatch?.removeEventListener(it) }
        val ref = database.getReference("matches").child(matchId).child("timestamp")
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A value listener fires once with the current value and then on every change. A
                // missing node, such as a deleted match, is skipped.
                if (snapshot.exists()) scope.launch { matchUpdateDataChange(matchId, this) }
            }

            override fun onCancelled(error: DatabaseError) {}
        }
        refMatch = ref
        refMatchListener = ref.addValueEventListener(listener)
    }

    fun matchUpdate(matchUpdateData: MatchUpdateData) {
        mMatchUpdateData = matchUpdateData
        isOnlineActive = true
        // Whose turn it is decides the label. When the action is ONLINE_GAME_OVER, the rematch
        // prompt also opens.
        btnPlayerResult.text = if (matchUpdateData.turnPlayerId == mPlayerId) getString(R.string.yourTurn)
            else getString(R.string.theirTurn, mOpponentName ?: "")
        diceBoard.updateBoard(diceRoll, diceHold, diceDouble1, resetLabels = false, rotated = 1, initPip = initRollValues)
        if (matchUpdateData.onlineAction == "ONLINE_GAME_OVER") showRematchDialog()
    }

    suspend fun matchTurn(matchUpdateData: MatchUpdateData) {
        matchUpdate(matchUpdateData)
        // The package-qualified name calls the top-level matchTurn, not this member.
        com.lanreren.vienna.escalero.matchTurn(this, mPlayerId, mOpponentId)
    }

    suspend fun setOpponentData(opponentId: String, opponentABC: String) {
        mOpponentId = opponentId
        mOpponentABC = opponentABC
        // Waits for the score before building the label "player - opponent (score EP)".
        // mOpponentName must already be set, or the label shows null.
        val score = LeaderboardScoreDeferred(this)()
        diceBoard.mOnlinePlayers = "$mPlayerName - $mOpponentName ($score EP)"
        diceBoard.updateBoard(diceRoll, diceHold, diceDouble1, resetLabels = false, rotated = 1, initPip = initRollValues)
    }

    fun initOnline() {
        // Detaches the listener before clearing the fields, so no update for the old match comes
        // in afterwards. The player's own id and name are kept.
        refMatchListener?.let { refMatch?.removeEventListener(it) }
        refMatch = null
        refMatchListener = null
        mMatchId = null
        mOpponentId = null
        mOpponentName = null
        mMatchBaseData = null
        mMatchUpdateData = null
        mTimestampPre = 0L
        mIsContinueMatch = false
        isDoingTurn = false
        isOnlineActive = false
        diceBoard.updateBoard(diceRoll, diceHold, diceDouble1, resetLabels = true, rotated = 1, initPip = initRollValues)
        btnPlayerResult.text = ""
    }

    suspend fun setNoActiveMatch() {
        // Skipped when not signed in. coroutineScope waits for any work that updateUserStatus
        // starts, and playing=false marks the user as free.
        val playerId = mPlayerId ?: return
        coroutineScope {
            updateUserStatus(this@MainActivity, playerId, ads = true, chat = false, playing = false, notifications = true, online = true, singleGame = ed.isSingleGame())
        }
    }

    // ---- screens ----

    private suspend fun playOnline() {
        // Each check below shows an info dialog and stops the flow: sign-in, Firebase auth, then
        // the app version.
        val account = SignInSilentlyGoogleSignInAccountCoroutine(this)()
        if (account == null || !deferredFirebaseAuthWithGoogleAccount(account)) {
            showInfoDialog(getString(R.string.info), getString(R.string.signInFailed), getString(R.string.ok))
            return
        }
        if (!IsLastVersionCodeDeferred(this)()) {
            showInfoDialog(getString(R.string.info), getString(R.string.differentAppVersions), getString(R.string.ok))
            return
        }
        val user = fetchPlayerUser()
        if (user?.name.isNullOrEmpty()) {
            // A missing record and a record with no name both open the name dialog. isNewPlayer
            // tells the two apart for the save.
            isNewPlayer = user == null
            if (!isFinishing) dialogPlayerName.show()
        } else {
            mPlayerName = user!!.name
            val currentMatchId = user.currentMatchId
            // Offers to continue only when the user is flagged as playing and also has a current
            // match id.
            if (user.playing == true && !currentMatchId.isNullOrEmpty()) showStartDialog(currentMatchId)
            else showPlayOnlineDialog()
        }
        // Runs after sign-in has set mPlayerId, even while the name dialog is open.
        handleNotificationIntent()
    }

    private fun showStartDialog(matchId: String) {
        showTwoButtons(dialogTwoBtn, getString(R.string.continueMatchTitle), getString(R.string.currentMatch, mPlayerName),
            getString(R.string.appCancel), { scope.launch { continueMatchDismissCoroutine(this@MainActivity) } },
            getString(R.string.continueMatch), { scope.launch { showMatchDialogFlow(this@MainActivity, true, matchId) } })
    }

    /**
     * The dialogs are reused, so the texts and click handlers are replaced on every call. A null
     * label for the no button hides it. Each click dismisses the dialog before calling its
     * callback, and nothing is shown while the activity is finishing.
     */
    private fun showTwoButtons(dialog: Dialog, title: String, message: String, no: String?, onNo: () -> Unit, yes: String, onYes: () -> Unit) {
        dialog.requireViewById<TextView>(R.id.dialogTitle).text = title
        dialog.requireViewById<TextView>(R.id.dialogMessage).text = message
        val btnNo = dialog.requireViewById<Button>(R.id.dialogBtnNo)
        btnNo.text = no
        btnNo.visibility = if (no == null) View.GONE else View.VISIBLE
        btnNo.setOnClickListener { dialog.dismiss(); onNo() }
        val btnYes = dialog.requireViewById<Button>(R.id.dialogBtnYes)
        btnYes.text = yes
        btnYes.setOnClickListener { dialog.dismiss(); onYes() }
        if (!isFinishing) dialog.show()
    }

    fun showInfoDialog(title: String, message: String, button: String) {
        showTwoButtons(dialogInfo, title, message, null, {}, button, {})
    }

    /**
     * Hides both buttons, since a list dialog is answered by tapping a row; showMyMatches shows
     * them again on its own dialog.
     */
    private fun showList(dialog: Dialog, title: String, rows: List<String>, onRow: (Int) -> Unit) {
        dialog.requireViewById<TextView>(R.id.dialogTitle).text = title
        val list = dialog.requireViewById<ListView>(R.id.dialogList)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ -> dialog.dismiss(); onRow(position) }
        dialog.requireViewById<View>(R.id.dialogBtnNo).visibility = View.GONE
        dialog.requireViewById<View>(R.id.dialogBtnYes).visibility = View.GONE
        if (!isFinishing) dialog.show()
    }

    suspend fun showPlayOnlineDialog() {
        val score = PlayOnlineDeferredLeaderboardScore(this)()
        // The callback's index follows this order: 0 quick match, 1 leaderboard, 2 online, 3 often
        // active, and anything else opens my matches.
        val rows = listOf(R.string.quickMatch, R.string.leaderboard, R.string.playersOnline, R.string.oftenActive, R.string.myMatches).map { getString(it) }
        showList(dialogList, "$mPlayerName, $score EP", rows) { which ->
            scope.launch {
                when (which) {
                    0 -> quickMatch()
                    1 -> showPlayers(getString(R.string.leaderboard) + " (" + fetchLeaderboardCount() + ")", fetchLeaderboardScores())
                    2 -> showPlayers(getString(R.string.playersOnline), fetchOnline())
                    3 -> showPlayers(getString(R.string.oftenActive), fetchOftenActive())
                    else -> showMyMatches()
                }
            }
        }
    }

    private fun showPlayers(title: String, players: ArrayList<UserList>) {
        // Copied, because the next fetch clears userListArray; the tapped position indexes this
        // copy. Rows with empty info show only the name, others read "info name, score EP".
        val list = ArrayList(players)
        val rows = list.map { if (it.info.isEmpty()) it.playerName else "${it.info} ${it.playerName}, ${it.score} EP" }
        showList(dialogList, title, rows) { position -> scope.launch { runPlayerQuery(this@MainActivity, list, position) } }
    }

    fun showPlayerQueryDialog(user: User, invite: String, message: String, cancel: String, title: String) {
        showTwoButtons(dialogTwoBtn, title, message, cancel, {}, invite) { scope.launch { InvitePlayerTask(user, this@MainActivity)(this) } }
    }

    private suspend fun quickMatch() {
        // Reads the shared slot. If it holds this player, the entry is withdrawn. "0", "" or
        // "null" mean nobody waits, so this player takes the slot for a 60000 ms wait. Any other
        // id is a waiting player, and the invitation dialog opens with that id.
        when (val waitingId = GetQuickMatchUserIdTask(this)()) {
            mPlayerId -> removeQuickMatch(scope)
            "0", "", "null" -> {
                DeferredSetQuickMatchUserId(this)()
                quickMatchUpdateTime = System.currentTimeMillis()
                btnPlayerResult.text = getString(R.string.waitingQuickMatch, mPlayerName)
                quickMatchTimer.schedule(QuickMatchTimerTask(this), 60000L)
            }
            else -> ShowInvitationFromQuickMatchDialog(
                dialogQuickMatchInvitation.requireViewById(R.id.dialogTitle), getString(R.string.quickMatch), this,
                dialogQuickMatchInvitation.requireViewById(R.id.dialogMessage),
                dialogQuickMatchInvitation.requireViewById(R.id.dialogBtnNo), getString(R.string.reject),
                dialogQuickMatchInvitation.requireViewById(R.id.dialogBtnYes), getString(R.string.accept), waitingId
            )(scope)
        }
    }

    private suspend fun showMyMatches() {
        // Copied so that the positions stay valid after matchList is cleared again.
        val matches = ArrayList(checkMatchesDeferredGetUserMatches())
        dialogMatch.requireViewById<TextView>(R.id.dialogTitle).text = getString(R.string.myMatches)
        val list = dialogMatch.requireViewById<ListView>(R.id.dialogList)
        list.choiceMode = ListView.CHOICE_MODE_SINGLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_single_choice,
            matches.map { "${it.players}\n${it.status}, ${it.variant}, ${it.time}" })
        val btnContinue = dialogMatch.requireViewById<Button>(R.id.dialogBtnYes)
        btnContinue.text = getString(R.string.continueMatch)
        btnContinue.visibility = View.VISIBLE
        btnContinue.setOnClickListener {
            val position = list.checkedItemPosition
            // checkedItemPosition is -1 when nothing is picked, which passes false and an empty
            // id.
            scope.launch { showMatchDialogFlow(this@MainActivity, position >= 0, if (position >= 0) matches[position].matchId else "") }
        }
        val btnRemove = dialogMatch.requireViewById<Button>(R.id.dialogBtnNo)
        btnRemove.text = getString(R.string.remove)
        btnRemove.visibility = View.VISIBLE
        btnRemove.setOnClickListener {
            val position = list.checkedItemPosition
            if (position < 0) {
                showInfoDialog(getString(R.string.info), getString(R.string.nothingSelected), getString(R.string.ok))
            } else {
                dialogMatch.dismiss()
                scope.launch { ShowMatchDialogStartRemove(matches, position, this@MainActivity)(this) }
            }
        }
        if (!isFinishing) dialogMatch.show()
    }

    private fun showRematchDialog() {
        showTwoButtons(dialogTwoBtn, getString(R.string.info), getString(R.string.rematch), getString(R.string.no), { rematchDialogFirst() },
            getString(R.string.yes)) {
            // Read into a local before rematchDialogSecond runs, so the invitation uses the id as
            // it was at the tap. It must be set by then, or !! throws.
            val opponentId = mOpponentId!!
            rematchDialogSecond()
            scope.launch { getUserData(opponentId)?.let { InvitePlayerTask(it, this@MainActivity)(this) } }
        }
    }

    private fun showInfoMenu() {
        showList(dialogList, getString(R.string.info), resources.getStringArray(R.array.infoMenu).toList()) { which ->
            scope.launch { showInfoMenuSelection(this@MainActivity, which) }
        }
    }

    private fun handleNotificationIntent() {
        val intent = notificationIntent ?: return
        // Without actionId nothing happens. A missing timestamp becomes "" and then 0 below.
        val actionId = intent.getStringExtra("actionId") ?: return
        val timestamp = intent.getStringExtra("timestamp") ?: ""
        // && binds tighter than ||, so "7" is always handed to OnReceiveHandler, and any other id
        // only when a match is active and the intent names another match. The intent is cleared
        // only on that path; other ids that do not take the "1" branch stay pending.
        if (actionId == "7" || isOnlineActive && intent.getStringExtra("matchId") != mMatchId) {
            notificationIntent = null
            val handler = OnReceiveHandler(actionId, this, timestamp.toLongOrNull() ?: 0L, intent.getStringExtra("fromUsername") ?: "",
                intent.getStringExtra("matchId") ?: "", intent.getStringExtra("fromUserId") ?: "")
            scope.launch { handler.run(this) }
        } else if (actionId == "1") {
            val showDialog = Ref.BooleanRef()
            showDialog.element = true
            scope.launch {
                showInvitationFromNotificationDialog(timestamp, dialogTwoBtn.requireViewById(R.id.dialogTitle), this@MainActivity, showDialog, intent,
                    dialogTwoBtn.requireViewById(R.id.dialogMessage), dialogTwoBtn.requireViewById(R.id.dialogBtnNo), dialogTwoBtn.requireViewById(R.id.dialogBtnYes))
            }
        }
    }

    fun dismissAllDialogs() {
        for (dialog in listOf(dialogTwoBtn, dialogInfo, dialogMatch, dialogPlayerName, dialogQuickMatchInvitation, dialogList)) dialog.dismiss()
    }

    // ---- helpers ----

    fun getStringByLocal(context: Context, id: Int, arg1: String?, arg2: String?, language: String?): String {
        // Works on a copy of the configuration, so the activity's own resources keep their locale.
        // A null or empty language uses the device default. When arg2 is set, both arguments are
        // passed.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(if (language.isNullOrEmpty()) Locale.getDefault() else Locale(language))
        val resources = context.createConfigurationContext(configuration).resources
        return when {
            arg2 != null -> resources.getString(id, arg1, arg2)
            arg1 != null -> resources.getString(id, arg1)
            else -> resources.getString(id)
        }
    }

    fun getUpdateTime(timestamp: Long, serverTimestamp: Long): String {
        // Whole minutes between the two times, rounded down. 30 s or a negative gap gives "just
        // now", 90 minutes gives hours 1, and 1500 minutes gives days 1.
        val minutes = (serverTimestamp - timestamp) / 60000
        return when {
            minutes < 1 -> getString(R.string.justNow)
            minutes == 1L -> getString(R.string.time) + " 1 " + getString(R.string.minute)
            minutes < 60 -> getString(R.string.time) + " " + minutes + " " + getString(R.string.minutes)
            minutes < 60 * 24 -> getString(R.string.hours, minutes / 60)
            else -> getString(R.string.days, minutes / (60 * 24))
        }
    }

    fun appInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as not in the foreground.
        return activityManager.runningAppProcesses?.any {
            it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } == true
    }

    fun setAppStart(isAppStart: Boolean) {
        prefs.edit().putBoolean("appStart", isAppStart).apply()
    }

    fun setRunPrefs() {
        // Saves the setting under the key that onCreate reads.
        prefs.edit().putBoolean("isSingleGame", ed.isSingleGame).apply()
    }
}
