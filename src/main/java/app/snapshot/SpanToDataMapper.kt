/*
 * Function object that turns a SemanticsSpan into whatever NodeBoundsUtils.convertSpan returns.
 */
package app.snapshot

import app.ui.NodeBoundsUtils
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

internal object SpanToDataMapper: (SemanticsSpan) -> Any? {
    override fun invoke(value: SemanticsSpan): Any {
        return NodeBoundsUtils.convertSpan(value)
    }
}
