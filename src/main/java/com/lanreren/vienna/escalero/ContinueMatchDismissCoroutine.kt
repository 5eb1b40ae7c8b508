/*
 * Dismisses dialogTwoBtn, then calls initOnline and setNoActiveMatch on the activity, in that
 * order.
 */
package com.lanreren.vienna.escalero

suspend fun continueMatchDismissCoroutine(activity: MainActivity) {
    activity.dialogTwoBtn.dismiss()
    activity.initOnline()
    activity.setNoActiveMatch()
}
