/*
 * Same steps as rematchDialogFirst: cancel with code "8", then startRemoveMatch with false.
 */
package com.lanreren.vienna.escalero

fun MainActivity.rematchDialogSecond()
{
    matchCanceled(mOpponentId!!, mMatchId!!, "8")
    startRemoveMatch(false, mMatchId!!, mPlayerId!!, mOpponentId!!)
}
