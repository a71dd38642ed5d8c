package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode as ViewNodeInfo

class ChildrenListener(private val owner: ViewTracker, private val onItem: OverlayNodeAction) : (ViewNodeInfo) -> Unit {
    override fun invoke(view: ViewNodeInfo) {
        // Shifts the node's bounds by the owner's scroll offset before spans are emitted.
        ViewTracker.offsetRect(owner, view.bounds, ViewTracker.scrollOffset(owner))
        // Primary spans are reported before secondary ones.
        view.primarySpans?.forEach { v ->
            onItem(v)
        }
        view.secondarySpans?.forEach { v ->
            onItem(v)
        }
    }
}
