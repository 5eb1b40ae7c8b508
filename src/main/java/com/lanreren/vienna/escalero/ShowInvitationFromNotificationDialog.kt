/*
 * Fills in and shows the two-button invitation dialog that opens from a notification. When a
 * notification time is given, the server time is fetched and the invitation's age in minutes
 * chooses the title. An age above 30 minutes or below zero clears the caller's showDialog flag, so
 * nothing is shown. Otherwise the sender's user record is loaded to label the game type. The
 * buttons and cancel listener are wired so each outcome clears mainActivity.notificationIntent,
 * and accepting also dismisses the open dialogs and starts a match with the sender.
 */
package com.lanreren.vienna.escalero

import android.content.Intent
import android.view.View
import android.widget.TextView
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.showInvitationFromNotificationDialog(notificationTime: String, infoTitle: TextView, mainActivity: MainActivity, showDialog: Ref.BooleanRef, intent: Intent, info: TextView, btnNo: TextView, btnYes: TextView) {
    // With no notification time, the plain title is used and showDialog keeps whatever value the
    // caller set.
    if (notificationTime.isEmpty()) {
        infoTitle.text = mainActivity.getString(R.string.invitationTitle)
    } else {
        // toLong throws NumberFormatException unless the string is a plain integer, and the same
        // holds for the server timestamp conversion below.
        val notificationTimestamp: Long = notificationTime.toLong()
        val deferredTimestamp = async {
            mainActivity.getTimestampFromServer()
        }
        val currentTimestamp: Long = deferredTimestamp.await().toLong()
        deferredTimestamp.cancel()
        // age of the invitation in whole minutes
        val minutes = (currentTimestamp - notificationTimestamp) / (1000 * 60)
        if (minutes == 0L) {
            infoTitle.text = mainActivity.getString(R.string.invitationTitle) + ": " + mainActivity.getString(R.string.justNow)
        } else if (minutes == 1L) {
            infoTitle.text = mainActivity.getString(R.string.invitationTitle) + ": " + mainActivity.getString(R.string.time) + " " + minutes + " " + mainActivity.getString(R.string.minute)
        } else if (minutes in 2..30) {
            infoTitle.text = mainActivity.getString(R.string.invitationTitle) + ": " + mainActivity.getString(R.string.time) + " " + minutes + " " + mainActivity.getString(R.string.minutes)
        } else {
            // This flag is shared with the caller and read by the check below, so clearing it both
            // skips this dialog and reports the skip.
            showDialog.element = false
        }
    }
    if (showDialog.element) {
        val fromUserId = intent.extras?.getString("fromUserId") ?: ""
        val deferredUser = async {
            mainActivity.getUserData(fromUserId)
        }
        val fromUser: User? = deferredUser.await()
        deferredUser.cancel()
        val type = if (fromUser != null) {
            // The !! throws if the record lacks singleGame. Single games add no type label, and
            // double games add the upper-cased double label. A missing user also yields an empty
            // label.
            if (fromUser.singleGame!!) "" else mainActivity.getString(R.string.typeDouble).toUpperCase(Locale.ROOT)
        } else ""
        info.text = mainActivity.getString(R.string.playerInvitation, intent.extras?.getString("fromUsername") ?: "", type)
        btnNo.text = mainActivity.getString(R.string.reject)
        btnYes.text = mainActivity.getString(R.string.accept)
        mainActivity.dialogTwoBtn.setCancelable(true)
        mainActivity.dialogTwoBtn.setOnCancelListener {
            mainActivity.dialogTwoBtn.dismiss()
            mainActivity.notificationIntent = null
        }
        btnNo.setOnClickListener {
            mainActivity.dialogTwoBtn.dismiss()
            mainActivity.notificationIntent = null
        }
        btnYes.setOnClickListener {
            mainActivity.dialogTwoBtn.dismiss()
            mainActivity.dialogInfo.dismiss()
            mainActivity.dismissAllDialogs()
            val userId = intent.extras?.getString("fromUserId") ?: ""
            // An empty sender id skips initMatch, but the dialogs are still dismissed and the
            // notification intent is cleared.
            if (userId.isNotEmpty()) mainActivity.initMatch(userId)
            mainActivity.notificationIntent = null
        }
        btnNo.visibility = View.VISIBLE
        btnYes.visibility = View.VISIBLE
        // The dialog is shown only while the activity is not finishing, so a coroutine that
        // resumes late does not show it over a closing screen.
        if (!mainActivity.isFinishing) mainActivity.dialogTwoBtn.show()
    }
}
