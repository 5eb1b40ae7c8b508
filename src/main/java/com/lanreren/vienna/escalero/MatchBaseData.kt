package com.lanreren.vienna.escalero

/**
 * The fixed part of a match under matches/{matchId}/baseData.
 */
class MatchBaseData {
    var playerIdA: String? = null
    var playerIdB: String? = null
    var nameA: String? = null
    var nameB: String? = null
    var singleGame: Boolean? = null
}
