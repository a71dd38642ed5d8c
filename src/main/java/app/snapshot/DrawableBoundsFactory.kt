package app.snapshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import app.ui.isTransparent
import k2.BoundsResult

object DrawableBoundsFactory {
    /**
     * The most pixels a side of the offscreen bitmap has; larger bounds render scaled down.
     */
    private const val MAX_SIDE = 32

    /**
     * The colour that covers the most drawn pixels when the drawable renders inside [bounds];
     * invalid (transparent) when its bounds are empty or nothing visible is drawn.
     */
    fun create(drawable: Drawable, bounds: Rect): BoundsResult {
        // Empty bounds would ask for a zero-size bitmap, which createBitmap rejects.
        if (bounds.isEmpty) return BoundsResult(0)
        val width = minOf(bounds.width(), MAX_SIDE)
        val height = minOf(bounds.height(), MAX_SIDE)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Example: bounds 64x16 give a 32x16 bitmap, scaled 0.5 across and 1 down.
        canvas.scale(width.toFloat() / bounds.width(), height.toFloat() / bounds.height())
        // The translate comes after the scale, so the bounds' top-left corner lands at the bitmap
        // origin.
        canvas.translate(-bounds.left.toFloat(), -bounds.top.toFloat())
        drawable.draw(canvas)
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        bitmap.recycle()
        // On a tie, the colour met first wins, because eachCount keeps first-seen order.
        val color = pixels.filterNot(::isTransparent)
            .groupingBy { it }.eachCount()
            .maxByOrNull { it.value }?.key
        return BoundsResult(color ?: 0)
    }
}
