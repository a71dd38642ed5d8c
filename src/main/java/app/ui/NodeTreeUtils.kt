/*
 * Tree-walk helpers over semantics nodes: a pre-order traversal, the union of a frame's layer
 * bounds, and a check that every node is visible.
 */
package app.ui

import android.graphics.Rect
import app.semantics.SemanticsFrame
import sdk.core.capture.wireframe.model.SemanticsNode
import app.semantics.SemanticsRoot

internal fun forEachNode(node: SemanticsNode, block: (SemanticsNode) -> Unit) {
    block(node)
    node.children?.fastForEach { forEachNode(it, block) }
}

/**
 * The root itself is not passed to consumer, only its descendants.
 */
internal fun SemanticsRoot.forEachNode(consumer: (SemanticsNode) -> Unit) {
    children?.fastForEach { forEachNode(it, consumer) }
}

internal fun SemanticsFrame.toBounds(): Rect = Rect().apply {
    layers.fastForEach {
        union(it.bounds)
    }
}

internal fun SemanticsRoot.allNodesVisible(): Boolean {
    var allVisible = true
    forEachNode {
        if (!it.isVisible) allVisible = false
    }
    return allVisible
}
