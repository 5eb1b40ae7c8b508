/*
 * Fills in and shows the quick-match invitation dialog for one inviting user, after loading that
 * user's data in the caller's scope. If no user data comes back, nothing is shown. Accepting
 * closes the dialogs, records the update time and resets the quick-match user id on the main
 * thread. It then starts a match with the inviter, while declining or cancelling only dismisses
 * the invitation.
 */
package com.lanreren.vienna.escalero

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ShowInvitationFromQuickMatchDialog(
    private val titleView: TextView,
    private val title: String,
    private val activity: MainActivity,
    private val messageView: TextView,
    private val btnNo: TextView,
    private val noText: String,
    private val btnYes: TextView,
    private val yesText: String,
    private val userId: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val deferredPlayer = scope.async { activity.getUserData(userId) }
        val player = deferredPlayer.await()
        deferredPlayer.cancel()
        if (player != null) {
            val name: String = player.name ?: ""
            var type = ""
            titleView.text = title
            // The match-type word is added only for a non-single game, and singleGame must be
            // non-null or this line throws.
            if (!player.singleGame!!) type = activity.getString(R.string.typeDouble).uppercase()
            messageView.text = activity.getString(R.string.playerInvitation, name, type)
            btnNo.text = noText
            btnYes.text = yesText
            activity.dialogQuickMatchInvitation.setCancelable(true)
            activity.dialogQuickMatchInvitation.setOnCancelListener {
                activity.dialogQuickMatchInvitation.dismiss()
            }
            btnNo.setOnClickListener {
                activity.dialogQuickMatchInvitation.dismiss()
            }
            btnYes.setOnClickListener {
                activity.dialogQuickMatchInvitation.dismiss()
                activity.dialogInfo.dismiss()
                activity.dismissAllDialogs()
                // Launched without waiting, so the result text and initMatch below are not held
                // back until the id reset completes.
                GlobalScope.launch(Dispatchers.Main) {
                    activity.quickMatchUpdateTime = System.currentTimeMillis()
                    val setQuickMatch = async {activity.setQuickMatchUserId("0")}
                    setQuickMatch.await()
                    setQuickMatch.cancel()
                }
                activity.btnPlayerResult.text =
                    activity.resources.getString(R.string.waitingForPlayer, name)
                activity.initMatch(userId)
            }
            btnNo.visibility = View.VISIBLE
            btnYes.visibility = View.VISIBLE
            // Skipped while the activity is finishing, so an activity that is closing shows no
            // dialog.
            if (!activity.isFinishing) activity.dialogQuickMatchInvitation.show()
        }
    }
}
