package app.snapshot

import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.abs
import kotlin.math.round
import kotlin.math.roundToInt

/**
 * Scales all edges of this [Rect] by the absolute values of [x] and [y].
 */
fun Rect.scale(x: Float, y: Float) {
    // A negative factor scales by its size, because the sign is dropped.
    val ratioX = abs(x)
    val ratioY = abs(y)
    // Unit scale leaves every edge unchanged, so skip the rounding work.
    if (ratioX == 1f && ratioY == 1f) return
    // Each edge scales independently; e.g. left 3 at ratio 1.5 gives 4.5, which rounds to 5.
    left = (left * ratioX).roundToInt()
    top = (top * ratioY).roundToInt()
    // Edges scale, not width: left 3 and right 6 at ratio 1.5 become 5 and 9, a width of 4 rather
    // than 4.5.
    right = (right * ratioX).roundToInt()
    bottom = (bottom * ratioY).roundToInt()
}

/**
 * Scales all edges of this [Rect] by the absolute values of [x] and [y] around [px] and [py].
 *
 * The results are rounded to the nearest integer.
 */
fun Rect.scaleAround(x: Float, y: Float, px: Int, py: Int) {
    val ratioX = abs(x)
    val ratioY = abs(y)
    // Unit ratios return early, before the pivot is used.
    if (ratioX == 1f && ratioY == 1f) return

    // a pivot at the origin is the same as plain scaling
    if (px == 0 && py == 0) {
        // With the pivot at the origin this matches scaling without one, so scale handles it.
        scale(ratioX, ratioY)
    } else {
        // Offsets each edge from the pivot, scales, then shifts back; left 10, px 4, ratio 2 gives
        // 16.
        left = round((left - px) * ratioX + px).toInt()
        top = round((top - py) * ratioY + py).toInt()
        right = round((right - px) * ratioX + px).toInt()
        bottom = round((bottom - py) * ratioY + py).toInt()
    }
}

/**
 * Sets this [Rect] to the edges of [rect], each increased by 0.5 and truncated.
 */
fun Rect.setRoundedFrom(rect: RectF) {
    set(
        (rect.left + 0.5f).toInt(),
        (rect.top + 0.5f).toInt(),
        (rect.right + 0.5f).toInt(),
        (rect.bottom + 0.5f).toInt())
}

/**
 * Whether this [Rect] lies entirely within [rect].
 */
fun Rect.isInside(rect: Rect): Boolean =
    left >= rect.left &&
            top >= rect.top &&
            right <= rect.right &&
            bottom <= rect.bottom
