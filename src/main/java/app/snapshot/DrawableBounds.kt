/*
 * Measures the area a drawable actually paints and turns a drawable into a wireframe span.
 * computeBounds walks layered and container drawables recursively and takes clip and vector
 * drawables at their set bounds. For any other drawable it draws into a shared recording canvas
 * and unions the bounds of the recorded spans whose colors are valid. createNodeWithType builds on
 * that result.
 */
package app.snapshot

import android.graphics.Rect
import android.graphics.drawable.AnimatedStateListDrawable
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import app.util.forNameOrNull
import sdk.core.capture.wireframe.model.SemanticsNode

object DrawableBounds {

    /**
     * One recorder is shared by every call; its node list is cleared after each read, so a later
     * or nested call starts with no spans.
     */
    private val recorder = NodeRecordingCanvas()

    private val animatedVectorClass = "android.graphics.drawable.AnimatedVectorDrawable".forNameOrNull()
    private val vectorDrawableClass = "android.graphics.drawable.VectorDrawable".forNameOrNull()

    fun computeBounds(drawable: Drawable): Rect {
        val result = Rect()
        if (drawable is LayerDrawable) {
            val layerCount = drawable.numberOfLayers
            for (i in 0 until layerCount) {
                // Layers with the mask id are left out of the union, so a ripple-style mask does
                // not widen the result.
                if (drawable.getId(i) == android.R.id.mask) {
                    continue
                }
                // Rect.union ignores empty rects, so layers (0,0,10,10) and (5,5,20,8) give
                // (0,0,20,10), and an empty layer changes nothing.
                drawable.getDrawable(i)?.let { result.union(computeBounds(it)) }
            }
        } else if (drawable is ClipDrawable ||
            drawable.javaClass == animatedVectorClass ||
            drawable.javaClass == vectorDrawableClass
        ) {
            // These types take their set bounds as they are, without drawing.
            result.set(drawable.bounds)
        } else if (drawable is DrawableContainer) {
            drawable.current?.let { result.union(computeBounds(it)) }
        } else if (drawable is InsetDrawable) {
            drawable.drawable?.let { result.union(computeBounds(it)) }
        } else {
            val count = recorder.save()
            drawable.draw(recorder)
            recorder.restoreToCount(count)
            recorder.nodes().forEach { span ->
                if (span.colors.isValid) {
                    result.union(span.bounds)
                }
            }
            recorder.nodes().clear()
        }
        return result
    }

    fun isStatic(drawable: Drawable): Boolean =
        drawable !is AnimatedVectorDrawable && drawable !is AnimatedStateListDrawable

    fun createDefaultNode(drawable: Drawable): SemanticsNode.SemanticsSpan? =
        createNodeWithType(drawable, null)

    fun createNodeWithType(
        drawable: Drawable,
        shadow: SemanticsNode.SemanticsSpan.Shadow?
    ): SemanticsNode.SemanticsSpan? {
        val bounds = computeBounds(drawable)
        val colors = DrawableBoundsFactory.create(drawable, bounds)
        return if (colors.isValid) {
            SemanticsNode.SemanticsSpan(
                SemanticsNode.SemanticsSpan.SpanType.GENERAL,
                colors,
                0,
                bounds,
                null,
                shadow,
                drawable is ColorDrawable && colors.isOpaque
            )
        } else {
            null
        }
    }
}
