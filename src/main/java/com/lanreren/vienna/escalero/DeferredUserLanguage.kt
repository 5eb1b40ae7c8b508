/*
 * Returns activity.getUserLanguage for the id held in opponent, and throws if that id is null.
 */
package com.lanreren.vienna.escalero

import kotlin.jvm.internal.Ref

suspend fun deferredUserLanguage(activity: MainActivity, opponent: Ref.ObjectRef<String?>): String? = activity.getUserLanguage(opponent.element!!)
