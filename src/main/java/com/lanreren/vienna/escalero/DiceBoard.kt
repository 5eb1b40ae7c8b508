/*
 * Draws the game board from plain state: a line of text with the players, then five dice as filled
 * squares with a number in each. Callers pass arrays through updateBoard, which copies them and
 * asks for a redraw. onDraw then reads the copies, choosing the square's colour from the hold flag
 * and the number from the roll or the start value.
 */
package com.lanreren.vienna.escalero

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The board: the players line and five dice as solid squares with their value, held dice in
 * another colour.
 */
class DiceBoard(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var mOnlinePlayers: String = ""
    var diceRoll = IntArray(5)
    var diceHold = BooleanArray(5)
    var diceDouble1 = BooleanArray(5)
    var initPip = IntArray(5)
    private var rotated = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Copies every array, so later changes by the caller do not show until the next call. onDraw
     * reads index 0 to 4 of diceRoll, diceHold and initPip, so each must hold at least five
     * entries. resetLabels clears the players line.
     */
    fun updateBoard(diceRoll: IntArray, diceHold: BooleanArray, diceDouble1: BooleanArray, resetLabels: Boolean, rotated: Int, initPip: IntArray) {
        this.diceRoll = diceRoll.copyOf()
        this.diceHold = diceHold.copyOf()
        this.diceDouble1 = diceDouble1.copyOf()
        this.initPip = initPip.copyOf()
        this.rotated = rotated
        if (resetLabels) mOnlinePlayers = ""
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Everything scales with the view width. For a width of 700, size is 100, the text is 50
        // high, and each square runs from y 150 to 250.
        val size = width / 7f
        paint.textSize = size / 2
        paint.color = Color.BLACK
        canvas.drawText(mOnlinePlayers, size / 2, size, paint)
        for (i in 0 until 5) {
            // Dice sit 1.25 sizes apart: for size 100, die 0 spans x 50 to 150 and die 4 spans 550
            // to 650, inside the width of 700.
            val left = size / 2 + i * size * 1.25f
            paint.color = if (diceHold[i]) Color.rgb(200, 40, 40) else Color.rgb(30, 90, 160)
            canvas.drawRect(left, size * 1.5f, left + size, size * 2.5f, paint)
            paint.color = Color.WHITE
            // A roll of 0 means not rolled yet, so the start value is shown instead; with all
            // rolls at 0 and start values 1 to 5, the dice read 1 2 3 4 5.
            val value = if (diceRoll[i] > 0) diceRoll[i] else initPip[i]
            canvas.drawText(value.toString(), left + size / 3, size * 2.2f, paint)
        }
    }
}
