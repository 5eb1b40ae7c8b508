package com.lanreren.vienna.escalero

/**
 * The part of a match that each turn changes, under matches/{matchId}/updateData.
 */
class MatchUpdateData {
    var turnPlayerId: String? = null
    var onlineAction: String? = null
    var position: String? = null
}
