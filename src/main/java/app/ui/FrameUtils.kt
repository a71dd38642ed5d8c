/*
 * Builds SemanticsSnapshot and SemanticsFrame values from recorded frames. sliceFrames cuts a time
 * window out of a frame list. It keys each frame on the timestamp of its first layer only and
 * rebases timestamps so the window starts at zero. With fillGaps it also pads the window so that
 * it has frames at exactly 0 and at its duration. singleFrameOf wraps one rectangle in a minimal
 * device layer with one root and one span.
 */
package app.ui

import android.graphics.Rect
import k2.BoundsResult
import app.semantics.SemanticsFrame.FrameFactory
import app.semantics.FrameLayer
import app.semantics.LayerType
import app.semantics.SemanticsFrame
import app.semantics.SemanticsRoot
import app.semantics.SemanticsSnapshot
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import app.semantics.SemanticsSnapshot.SnapshotFactory
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan.SpanType
import java.util.LinkedList

/**
 * Expects frames sorted by first-layer timestamp, and each frame needs at least one layer or
 * first() throws; only that first layer is carried into the result. Example: timestamps 100, 250
 * and 400 with start 200, end 300 and fillGaps give 250 rebased to 50, then 100 copied to 0 and 50
 * copied to 100, so the result is 0, 50, 100.
 */
internal fun SnapshotFactory.sliceFrames(
    frames: List<SemanticsFrame>,
    startTime: Long = 0L,
    endTime: Long = Long.MAX_VALUE,
    fillGaps: Boolean = true,
): SemanticsSnapshot {
    require(startTime <= endTime) { "Argument startTime '$startTime' can not be higher than endTime '$endTime'" }
    val framesInRange = LinkedList<SemanticsFrame>()
    for (index in frames.indices) {
        val layer = frames[index].layers.first()
        if (layer.timestamp >= startTime) {
            // Stop at the first frame past the end time.
            if (layer.timestamp > endTime) break
            framesInRange.add(
                SemanticsFrame(
                    layers = listOf(
                        layer.copy(timestamp = layer.timestamp - startTime)
                    )
                )
            )
        }
    }
    // When nothing falls in the window, this uses the last frame at or before startTime, placed at
    // 0. If no such frame exists, the snapshot stays empty.
    if (framesInRange.isEmpty()) {
        frames.findLast { e -> e.layers.first().timestamp <= startTime }?.let {
            framesInRange.addFirst(
                SemanticsFrame(
                    layers = listOf(
                        it.layers.first().copy(timestamp = 0L)
                    )
                )
            )
        }
    }

    if (fillGaps && framesInRange.isNotEmpty()) {
        val firstLayer = framesInRange.first().layers.first()
        val lastLayer = framesInRange.last().layers.first()

        if (firstLayer.timestamp != 0L) {
            val layer = frames.findLast { e ->
                e.layers.first().timestamp <= startTime
            }?.layers?.first() ?: firstLayer
            framesInRange.addFirst(
                SemanticsFrame(
                    layers = listOf(
                        layer.copy(
                            timestamp = 0L
                        )
                    ),
                )
            )
        }

        val duration = endTime - startTime
        // The appended closing frame repeats the last in-range layer, so that state holds until
        // the window ends.
        if (lastLayer.timestamp != duration) {
            framesInRange.add(
                SemanticsFrame(
                    layers = listOf(
                        lastLayer.copy(
                            timestamp = duration
                        )
                    ),
                )
            )
        }
    }

    return SemanticsSnapshot(framesInRange)
}

internal fun FrameFactory.singleFrameOf(rect: Rect, timestamp: Long): SemanticsFrame {
    return SemanticsFrame(
        listOf(
            FrameLayer(
                "",
                timestamp = timestamp,
                bounds = rect,
                null,
                source = LayerType.DEVICE,
                nodes = listOf(
                    SemanticsRoot(
                        "",
                        bounds = rect,
                        spans = listOf(
                            SemanticsSpan(
                                type = SpanType.GENERAL,
                                colors = BoundsResult(-8616297),
                                weight = 0,
                                bounds = rect,
                                text = null,
                                shadow = null,
                                isBold = true,
                            )
                        ),
                        null,
                        "",
                    )
                ),
            )
        )
    )
}
