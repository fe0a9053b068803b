/*
 * Gives the parent's line a horizontal gradient, from its colour to the same colour at a fifth of
 * full opacity.
 */
package cn.talrefen.jinju.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Shader

import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * A line indicator whose colour fades out from left to right.
 */
class GradualLinePagerIndicator(context: Context?) : LinePagerIndicator(context) {

    override fun onDraw(canvas: Canvas) {
        val line = lineRect
        val color = paint.color
        // Keeps the RGB of color and sets its alpha to 0x33; the shader is rebuilt on each draw so
        // it spans the current lineRect.
        paint.shader = LinearGradient(line.left, 0f, line.right, 0f, color, color and 0x00ffffff or 0x33000000, Shader.TileMode.CLAMP)
        super.onDraw(canvas)
    }
}
