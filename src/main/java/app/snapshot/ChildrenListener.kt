/*
 * Callback that shifts a node's bounds by its owner's scroll offset, then hands each of its spans
 * to onItem.
 */
package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode as ViewNodeInfo

class ChildrenListener(private val owner: ViewTracker, private val onItem: OverlayNodeAction) : (ViewNodeInfo) -> Unit {
    override fun invoke(node: ViewNodeInfo) {
        // The bounds are adjusted before any span reaches onItem.
        ViewTracker.offsetRect(owner, node.bounds, ViewTracker.scrollOffset(owner))
        node.primarySpans?.forEach { span ->
            onItem(span)
        }
        // Secondary spans come after all primary ones, and a null list is skipped.
        node.secondarySpans?.forEach { span ->
            onItem(span)
        }
    }
}
