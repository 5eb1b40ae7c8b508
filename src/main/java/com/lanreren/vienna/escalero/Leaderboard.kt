package com.lanreren.vienna.escalero

/**
 * A player's entry under leaderboard/{uid}; the server sets its timestamp on each write.
 */
class Leaderboard {
    var name: String? = null
    var score: Long? = null
    var uid: String? = null
    var timestamp: Long? = null
}
