package com.lanreren.vienna.escalero

import android.view.View
import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class ShowInvitationFromQuickMatchDialog(
    private val mes2Title: TextView,
    private val mesTitle: String,
    private val activity: MainActivity,
    private val mes2: TextView,
    private val action1: TextView,
    private val action1a: String,
    private val action2: TextView,
    private val action2a: String,
    private val userId: String
) {
    /**
     * Nothing is shown when no player data comes back for userId.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val getUserData = scope.async { activity.getUserData(userId) }
        val aPlayer = getUserData.await()
        getUserData.cancel()
        if (aPlayer != null) {
            val name: String = aPlayer.name ?: ""
            var type = ""
            mes2Title.text = mesTitle
            // singleGame must be set. A single game leaves type empty; otherwise the uppercased
            // double label fills the invitation placeholder.
            if (!aPlayer.singleGame!!) type = activity.getString(R.string.typeDouble).uppercase()
            mes2.text = activity.getString(R.string.playerInvitation, name, type)
            action1.text = action1a
            action2.text = action2a
            activity.dialogQuickMatchInvitation.setCancelable(true)
            activity.dialogQuickMatchInvitation.setOnCancelListener {
                activity.dialogQuickMatchInvitation.dismiss()
            }
            action1.setOnClickListener {
                activity.dialogQuickMatchInvitation.dismiss()
            }
            action2.setOnClickListener {
                activity.dialogQuickMatchInvitation.dismiss()
                activity.dialogInfo.dismiss()
                activity.dismissAllDialogs()
                // Accepting clears this user's quick-match id to "0" in the background, and
                // initMatch below runs without waiting for that to finish.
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
            action1.visibility = View.VISIBLE
            action2.visibility = View.VISIBLE
            // The dialog is skipped once the activity is finishing, since its window is going
            // away.
            if (!activity.isFinishing) activity.dialogQuickMatchInvitation.show()
        }
    }
}
