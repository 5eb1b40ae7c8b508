package com.lanreren.vienna.escalero

/**
 * An entry of userMatches/{uid}: players as "nameA - nameB", timestamp as text.
 */
class UserMatch {
    var matchId: String? = null
    var players: String? = null
    var turnId: String? = null
    var variant: String? = null
    var timestamp: String? = null
}
