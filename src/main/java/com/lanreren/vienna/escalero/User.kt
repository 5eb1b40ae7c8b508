/*
 * A player's record in the database. Every field is nullable, so a record missing any child still
 * maps, and the field for that child stays null.
 */
package com.lanreren.vienna.escalero

/**
 * A player's record under users/{uid}.
 */
class User {
    var ads: Boolean? = null
    var appVersionCode: Long? = null
    var chat: Boolean? = null
    var currentMatchId: String? = null
    var iconImageUri: String? = null
    var language: String? = null
    var name: String? = null
    var notifications: Boolean? = null
    var online: Boolean? = null
    var onlineCheckId: String? = null
    var playing: Boolean? = null
    var singleGame: Boolean? = null
    var timestamp: Long? = null
    var token: String? = null
    var uid: String? = null
}
