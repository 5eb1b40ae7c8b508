/*
 * Looks up a user id from the text currently shown in a TextView.
 */
package com.lanreren.vienna.escalero

import android.widget.TextView

suspend fun MainActivity.userIdFromName(playerName: TextView) = getUserIdFromName(playerName.text.toString())
