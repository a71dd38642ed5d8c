package app.snapshot

import android.graphics.Rect
import android.graphics.drawable.Drawable
import k2.BoundsResult

object DrawableBoundsFactory {
    private val recorder = NodeRecordingCanvas()

    /**
     * The colour that covers the largest part of what the drawable draws; invalid (transparent)
     * when its bounds are empty or nothing visible is drawn.
     */
    fun create(drawable: Drawable, bounds: Rect): BoundsResult {
        if (bounds.isEmpty) return BoundsResult(0)
        val count = recorder.save()
        drawable.draw(recorder)
        recorder.restoreToCount(count)
        val largest = recorder.nodes()
            .filter { it.colors.isValid }
            .maxByOrNull { it.bounds.width().toLong() * it.bounds.height() }
        recorder.nodes().clear()
        return largest?.colors ?: BoundsResult(0)
    }
}
