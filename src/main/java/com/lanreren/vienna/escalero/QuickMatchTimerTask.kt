/*
 * Timer task that withdraws this player's unjoined quick match entry: each run reads the stored
 * quick match user id and, if it equals mPlayerId, resets it to "0".
 */
package com.lanreren.vienna.escalero

import android.widget.Toast
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class QuickMatchTimerTask(private val activity: MainActivity) : TimerTask() {
    override fun run() {
        // run is called on the Timer's own thread, so the work moves to the main dispatcher for
        // the activity calls and the toast.
        GlobalScope.launch(Dispatchers.Main) {
            val deferredGetQuickMatchTimerUserId = async { activity.getQuickMatchUserId() }
            val quickMatchUserId = deferredGetQuickMatchTimerUserId.await()
            deferredGetQuickMatchTimerUserId.cancel()

            // remove the own pending quick match entry when nobody has joined
            if (quickMatchUserId == activity.mPlayerId!!) {
                activity.setQuickMatchUserId("0")
                // The toast is shown only while the app is in the foreground; the reset happens
                // either way.
                if (activity.appInForeground(activity.applicationContext))
                    Toast.makeText(activity.applicationContext, activity.getString(R.string.removedQuickMatch), Toast.LENGTH_LONG).show()
            }
        }
    }
}
