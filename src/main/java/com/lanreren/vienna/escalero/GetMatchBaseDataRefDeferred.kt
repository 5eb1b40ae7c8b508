/*
 * Fetches match base data for whatever id the shared Ref holds when invoked, not when constructed.
 */
package com.lanreren.vienna.escalero

import kotlin.jvm.internal.Ref

class GetMatchBaseDataRefDeferred(
    private val activity: MainActivity,
    private val matchId: Ref.ObjectRef<String>
) {
    suspend operator fun invoke(): MatchBaseData? {
        return activity.getMatchBaseData(matchId.element)
    }
}
