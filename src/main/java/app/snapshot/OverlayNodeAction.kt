package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

class OverlayNodeAction(
    private val overlay: ViewTracker
) : Function1<SemanticsSpan, Unit> {

    override fun invoke(span: SemanticsSpan) {
        // Bounds and clip bounds are shifted by the same overlay scroll offset so they stay
        // aligned.
        ViewTracker.Companion.offsetRect(
            overlay,
            span.bounds,
            ViewTracker.Companion.scrollOffset(overlay),
        )
        // Clip bounds are optional and only shifted when present.
        span.clipBounds?.run {
            ViewTracker.Companion.offsetRect(
                overlay,
                this,
                ViewTracker.Companion.scrollOffset(overlay),
            )
        }
    }
}
