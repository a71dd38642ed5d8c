package app.snapshot

import core.capture.screen.view.model.ViewNodeInfo

class ChildrenListener(private val owner: ViewTracker, private val onItem: OverlayNodeAction) : (ViewNodeInfo) -> Unit {
    override fun invoke(view: ViewNodeInfo) {
        // Shifts the node's bounds by the owner's scroll offset before spans are emitted.
        ViewTracker.offsetRect(owner, view.bounds, ViewTracker.getScrollOffset(owner))
        // Primary spans are reported before secondary ones.
        view.primarySpans?.forEach { v ->
            onItem(v)
        }
        view.secondarySpans?.forEach { v ->
            onItem(v)
        }
    }
}
