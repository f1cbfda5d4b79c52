/*
 * Draws a rule-of-thirds overlay: two vertical and two horizontal white lines that split the
 * view's measured area into nine equal cells.
 */
package com.solroren.sw.module.content.photo_puzzle_content.widgets.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class GridGuidelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()

        // The paint is set up again on every draw.
        paint.run {
            isAntiAlias = true
            strokeWidth = 3f
            style = Paint.Style.STROKE
            color = Color.argb(255, 255, 255, 255)
        }

        canvas?.run {
            // Each line sits at one third or two thirds of a side, so a view 300 wide gets
            // vertical lines at x = 200 and x = 100.
            drawLine(width / 3 * 2, 0f, width / 3 * 2, height, paint)
            drawLine(width / 3, 0f, width / 3, height, paint)

            drawLine(0f, height / 3 * 2, width, height / 3 * 2, paint)
            drawLine(0f, height / 3, width, height / 3, paint)
        }
    }
}
