/*
 * Adds the match under activity.mPlayerId through activity.addMatchToUserMatches.
 */
package com.lanreren.vienna.escalero

import kotlin.jvm.internal.Ref

suspend fun deferredUpdateMatchPlayer(activity: MainActivity, matchId: String, players: String, variant: Ref.ObjectRef<String?>,
                                            checkUpdateData: MatchUpdateData, timestamp: Ref.LongRef): Boolean {
    // Throws NullPointerException if mPlayerId or turnPlayerId is null. The timestamp is passed as
    // decimal text.
    return activity.addMatchToUserMatches(activity.mPlayerId!!, matchId, players, variant.element, checkUpdateData.turnPlayerId!!, timestamp.element.toString())
}
