/*
 * Maps a SemanticsSpan to a value through NodeBoundsUtils.convertSpan, with nothing added.
 */
package app.snapshot

import app.ui.NodeBoundsUtils
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

internal object SpanToInfoMapper: (SemanticsSpan) -> Any? {
    override fun invoke(value: SemanticsSpan): Any {
        return NodeBoundsUtils.convertSpan(value)
    }
}
