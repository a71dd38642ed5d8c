package app.util

import android.graphics.Rect
import android.graphics.RectF

/**
 * Adding 0.5 then truncating rounds positive values, e.g. 2.5 to 3, but rounds -1.7 to -1.
 */
fun RectF.toRect() = Rect(
    (left + .5f).toInt(),
    (top + .5f).toInt(),
    (right + .5f).toInt(),
    (bottom + .5f).toInt())
