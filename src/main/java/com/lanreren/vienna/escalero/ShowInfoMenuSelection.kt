/*
 * Opens the help page or contact option picked from the info menu. It first settles on a language
 * code, then either points the activity's shared infoIntent at a German or a non-German document
 * or site and launches it, or starts an email composer. When no player id is set, the language
 * comes from the device locale. Otherwise it comes from getUserLanguageCoroutine, and this
 * function suspends until that result arrives.
 */
package com.lanreren.vienna.escalero

import android.content.Intent
import android.net.Uri
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.showInfoMenuSelection(mainActivity: MainActivity, which: Int) {
    // Only the exact code "de" selects the German links below. Any other value, including a
    // region-qualified code, gets the other link.
    val language: String = if (mainActivity.mPlayerId == null) {
        Locale.getDefault().language
    } else {
        val deferred = async {
            getUserLanguageCoroutine(mainActivity)
        }
        val userLanguage = deferred.await()
        deferred.cancel()
        userLanguage
    }
    // Indices 0 to 3 each reuse mainActivity.infoIntent, overwriting its data before launching it
    // with request code 30. Index 4 builds a fresh mailto intent, and any other index does
    // nothing.
    when (which) {
        0 -> {
            if (language == "de") {
                mainActivity.infoIntent.data = Uri.parse("https://docs.google.com/document/d/1bawYWbVZnmJ-ssitL5INGIlUkxZGPcAdM1UWTdbOLqE/edit?usp=sharing")
            } else {
                mainActivity.infoIntent.data = Uri.parse("https://docs.google.com/document/d/1IxVPCN_qaMlWj9-KOPV3R79iDUAcvnE9o-mLfXf_8B0/edit?usp=sharing")
            }
            mainActivity.startActivityForResult(mainActivity.infoIntent, 30)
        }
        1 -> {
            if (language == "de") {
                mainActivity.infoIntent.data = Uri.parse("https://docs.google.com/document/d/1B1dXbe4sMyiO6_Casum7wCx7ilDlif-0Oj-JVMOZD6U/edit?usp=sharing")
            } else {
                mainActivity.infoIntent.data = Uri.parse("https://docs.google.com/document/d/1IjHDcmL4sLJ67TkGWukL4algus3Ne556rlGeoGu8QQg/edit?usp=sharing")
            }
            mainActivity.startActivityForResult(mainActivity.infoIntent, 30)
        }
        2 -> {
            if (language == "de") {
                mainActivity.infoIntent.data = Uri.parse("https://docs.google.com/document/d/1qoOXCUHZHJmnQEh09HHyPwD6z0kLFuoB6NrAmleDHxg/edit?usp=sharing")
            } else {
                mainActivity.infoIntent.data = Uri.parse("https://docs.google.com/document/d/1wzVYEMVVOsjYflgAnxO6mjijQam5LxI5zdraV48VpD0/edit?usp=sharing")
            }
            mainActivity.startActivityForResult(mainActivity.infoIntent, 30)
        }
        3 -> {
            if (language == "de") {
                mainActivity.infoIntent.data = Uri.parse("https://sites.google.com/view/escalero/de")
            } else {
                mainActivity.infoIntent.data = Uri.parse("https://sites.google.com/view/escalero/en")
            }
            mainActivity.startActivityForResult(mainActivity.infoIntent, 30)
        }
        4 -> {
            // ACTION_SENDTO with a mailto URI addressed to MainActivity.APP_EMAIL limits the
            // handlers to email apps, with the subject and body left empty.
            val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", MainActivity.APP_EMAIL, null))
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            // If no app can handle the intent or launching throws, the exception is swallowed and
            // nothing appears.
            try {
                mainActivity.startActivityForResult(intent, R.string.sendEmail)
            } catch (e: Exception) {
            }
        }
        else -> {
        }
    }
}
