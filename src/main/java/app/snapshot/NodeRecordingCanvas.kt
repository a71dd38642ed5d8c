package app.snapshot

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.NinePatch
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import app.util.toRect
import k2.BoundsResult
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan.Shadow

/**
 * A Canvas without pixels that records each shape drawn on it as a span: bounds through the
 * current matrix and clip, colour from [Paint.sampleColor]. A Canvas without a bitmap reports an
 * empty clip, so this one keeps its own clip per save level.
 */
class NodeRecordingCanvas : Canvas() {
    private val nodes = mutableListOf<SemanticsSpan>()

    /**
     * clips[i] is the clip at save level i + 1, in device coordinates; null means none.
     */
    private val clips = mutableListOf<RectF?>(null)

    /**
     * Returns the live list rather than a copy, so later draws keep adding to it.
     */
    fun nodes(): MutableList<SemanticsSpan> = nodes

    /**
     * The sync runs after super.save, so the new level starts from the enclosing clip.
     */
    override fun save(): Int = super.save().also { syncClips() }

    override fun restore() {
        super.restore()
        syncClips()
    }

    override fun restoreToCount(saveCount: Int) {
        super.restoreToCount(saveCount)
        syncClips()
    }

    /**
     * Matches the clip stack to the save count, whichever call changed it.
     */
    private fun syncClips() {
        // A new level copies the clip below it, so clipping at this level leaves the lower level
        // unchanged.
        while (clips.size < saveCount) clips.add(clips.last()?.let(::RectF))
        // Restores drop every level above the save count.
        while (clips.size > saveCount) clips.removeAt(clips.lastIndex)
    }

    override fun clipRect(rect: RectF): Boolean {
        // The sync comes first because save calls not overridden here, such as saveLayer, also
        // change the count.
        syncClips()
        val mapped = toDevice(rect)
        val current = clips.last()
        // Clips only narrow: a clip with no overlap becomes empty, which hides every later draw at
        // this level.
        if (current != null && !mapped.intersect(current)) mapped.setEmpty()
        clips[clips.lastIndex] = mapped
        // Returns false when nothing more can be drawn, as Canvas.clipRect does.
        return !mapped.isEmpty
    }

    override fun clipRect(rect: Rect): Boolean = clipRect(RectF(rect))

    override fun clipRect(left: Float, top: Float, right: Float, bottom: Float): Boolean =
        clipRect(RectF(left, top, right, bottom))

    override fun clipRect(left: Int, top: Int, right: Int, bottom: Int): Boolean =
        clipRect(RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat()))

    /**
     * Works on a copy so the caller's rect stays unchanged; mapRect gives the bounding box of a
     * rotated rect.
     */
    private fun toDevice(rect: RectF) = RectF(rect).also { matrix.mapRect(it) }

    private fun record(shape: RectF, paint: Paint) {
        syncClips()
        val bounds = toDevice(shape)
        val clip = clips.last()
        // intersect also trims the bounds to the clip, and a shape with no overlap records
        // nothing.
        if (clip != null && !bounds.intersect(clip)) return
        // Zero-area shapes, such as an empty path, are dropped.
        if (bounds.isEmpty) return
        nodes.add(
            SemanticsSpan(
                SemanticsSpan.SpanType.GENERAL,
                BoundsResult(paint.sampleColor()),
                0,
                bounds.toRect(),
                null,
                paint.shadowTheme()?.let(::Shadow),
                false,
            ).also { it.clipBounds = clip?.toRect() }
        )
    }

    override fun drawRect(rect: RectF, paint: Paint) = record(rect, paint)

    override fun drawRect(r: Rect, paint: Paint) = record(RectF(r), paint)

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) =
        record(RectF(left, top, right, bottom), paint)

    /**
     * Rounded corners, ovals and arcs are all recorded as their full bounding rectangle.
     */
    override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) = record(rect, paint)

    override fun drawRoundRect(
        left: Float, top: Float, right: Float, bottom: Float, rx: Float, ry: Float, paint: Paint
    ) = record(RectF(left, top, right, bottom), paint)

    override fun drawOval(oval: RectF, paint: Paint) = record(oval, paint)

    override fun drawOval(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) =
        record(RectF(left, top, right, bottom), paint)

    /**
     * Example: centre (10, 10) with radius 4 gives the bounds 6, 6 to 14, 14.
     */
    override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) =
        record(RectF(cx - radius, cy - radius, cx + radius, cy + radius), paint)

    override fun drawArc(
        left: Float, top: Float, right: Float, bottom: Float,
        startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint
    ) = record(RectF(left, top, right, bottom), paint)

    /**
     * The path's bounding box is recorded, not its exact outline.
     */
    override fun drawPath(path: Path, paint: Paint) =
        record(RectF().also { path.computeBounds(it, true) }, paint)

    // A bitmap's span takes the colour that its paint (with a tint filter, say) gives it.
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) =
        record(RectF(left, top, left + bitmap.width, top + bitmap.height), paint ?: Paint())

    /**
     * Only the destination sets the bounds; src chooses which part of the bitmap is drawn.
     */
    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: RectF, paint: Paint?) = record(dst, paint ?: Paint())

    override fun drawBitmap(bitmap: Bitmap, src: Rect?, dst: Rect, paint: Paint?) = record(RectF(dst), paint ?: Paint())

    override fun drawPatch(patch: NinePatch, dst: Rect, paint: Paint?) = record(RectF(dst), paint ?: Paint())

    override fun drawPatch(patch: NinePatch, dst: RectF, paint: Paint?) = record(dst, paint ?: Paint())
}
