package com.lanreren.vienna.escalero

/**
 * A row of the "My matches" list; selected rows are pruned.
 */
class MatchList {
    var selected: Boolean = false
    var matchId: String = ""
    var players: String? = null
    var statusId: Int = 0
    var status: String = ""
    var variant: String = ""
    var time: String = ""
}
