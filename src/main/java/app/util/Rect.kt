package app.util

import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt

/**
 * Each edge rounds to the nearest integer, e.g. 2.5 to 3 and -1.7 to -2.
 */
fun RectF.toRect() = Rect(
    left.roundToInt(),
    top.roundToInt(),
    right.roundToInt(),
    bottom.roundToInt())
