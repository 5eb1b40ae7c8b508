/*
 * Adds the match to the opponent's entry through activity.addMatchToUserMatches.
 */
package com.lanreren.vienna.escalero

import kotlin.jvm.internal.Ref

suspend fun deferredUpdateMatchOpponent(activity: MainActivity, opponent: Ref.ObjectRef<String?>,
                                              matchId: String, players: String, variant: Ref.ObjectRef<String?>,
                                              checkUpdateData: MatchUpdateData, timestamp: Ref.LongRef): Boolean {
    // The Ref elements are read at call time, so the latest values are used. This throws
    // NullPointerException when opponent or turnPlayerId is null, while variant may stay null.
    return activity.addMatchToUserMatches(opponent.element!!, matchId, players, variant.element, checkUpdateData.turnPlayerId!!, timestamp.element.toString())
}
