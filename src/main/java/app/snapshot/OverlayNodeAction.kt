package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

class OverlayNodeAction(
    private val tracker: ViewTracker
) : (SemanticsSpan) -> Unit {

    override fun invoke(span: SemanticsSpan) {
        // Bounds and clip bounds are shifted by the same tracker scroll offset so they stay
        // aligned.
        ViewTracker.offsetRect(
            tracker,
            span.bounds,
            ViewTracker.scrollOffset(tracker),
        )
        // Clip bounds are optional and only shifted when present.
        span.clipBounds?.run {
            ViewTracker.offsetRect(
                tracker,
                this,
                ViewTracker.scrollOffset(tracker),
            )
        }
    }
}
