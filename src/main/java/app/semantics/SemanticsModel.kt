package app.semantics

import android.graphics.Rect
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

/**
 * The root node of one window: its spans and the nodes of the views below it.
 */
data class SemanticsRoot(
    val identity: String,
    val bounds: Rect,
    val spans: List<SemanticsSpan>?,
    val children: MutableList<SemanticsNode>?,
    val typeName: String,
)

/**
 * DEVICE is the only layer source.
 */
enum class LayerType { DEVICE }

/**
 * One window's layer of a frame; [nodes] are its roots.
 */
data class FrameLayer(
    val id: String,
    val timestamp: Long,
    val bounds: Rect,
    val orientation: Orientation?,
    val source: LayerType,
    val nodes: List<SemanticsRoot>,
) {
    enum class Orientation { PORTRAIT, LANDSCAPE }
}

/**
 * The screen at one time: one layer per window.
 */
data class SemanticsFrame(val layers: List<FrameLayer>) {
    /**
     * An empty named companion; extensions on FrameFactory are called as SemanticsFrame.name().
     */
    companion object FrameFactory
}

/**
 * A recording: its frames in time order.
 */
data class SemanticsSnapshot(val frames: List<SemanticsFrame>) {
    /**
     * Same as FrameFactory: extensions on SnapshotFactory are called on SemanticsSnapshot.
     */
    companion object SnapshotFactory
}
