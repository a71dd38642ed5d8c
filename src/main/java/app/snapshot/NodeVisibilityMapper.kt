/*
 * Wraps NodeBoundsUtils.isVisible as a function value that can be used wherever a node predicate
 * is expected.
 */
package app.snapshot

import app.ui.NodeBoundsUtils
import sdk.core.capture.wireframe.model.SemanticsNode

object NodeVisibilityMapper : (SemanticsNode) -> Boolean {
    override fun invoke(node: SemanticsNode): Boolean = NodeBoundsUtils.isVisible(node)
}
