/*
 * Reports the match canceled with code "8", then calls startRemoveMatch; null ids throw.
 */
package com.lanreren.vienna.escalero

fun MainActivity.rematchDialogFirst()
{
    matchCanceled(mOpponentId!!, mMatchId!!, "8")
    startRemoveMatch(false, mMatchId!!, mPlayerId!!, mOpponentId!!)
}
