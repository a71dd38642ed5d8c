package app.snapshot

import app.ui.NodeBoundsUtils
import core.capture.screen.view.model.ViewNodeInfo.SemanticsSpan

internal object SpanToDataMapper: (SemanticsSpan) -> Any? {
    /**
     * Delegates the whole conversion; identical to SpanToInfoMapper.
     */
    override fun invoke(value: SemanticsSpan): Any {
        return NodeBoundsUtils.convertSpan(value)
    }
}
