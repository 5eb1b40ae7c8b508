package com.lanreren.vienna.escalero

/**
 * A row of the leaderboard and player lists.
 */
class UserList {
    var info: String = ""
    var playerName: String = ""
    var score: Long = 0L
    var playerId: String = ""
    var scoreTag: String = ""
    var timestamp: Long = 0L
    var iconImageUri: String = ""
}
