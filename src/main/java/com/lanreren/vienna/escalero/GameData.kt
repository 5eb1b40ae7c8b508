package com.lanreren.vienna.escalero

/**
 * The game settings; isSingleGame is kept in the prefs under "isSingleGame".
 */
class GameData(@JvmField var isSingleGame: Boolean) {
    fun isSingleGame(): Boolean = isSingleGame
}
