package traversal

import android.view.View
import android.view.ViewGroup
import app.snapshot.DrawableBounds
import app.util.addNonNull
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType

/**
 * Describes the views of one class as nodes: their type, their spans and whether the capture
 * descends into their children.
 */
abstract class ViewTraversal {
    enum class TraversalAction { TRAVERSE }

    abstract fun getViewClass(): Class<*>?

    abstract fun getTraversalMode(view: View): TraversalAction

    /**
     * Null leaves the type to the caller's ClassResolver.
     */
    abstract fun getNodeType(view: View): ViewNodeType?

    /**
     * Adds the view's spans in view coordinates; the base adds its background.
     */
    open fun collectNodes(view: View, result: MutableList<SemanticsSpan>) {
        // A background that yields no span, such as a transparent one or one with empty bounds,
        // adds nothing because addNonNull drops the null.
        result.addNonNull(view.background?.let(DrawableBounds::createDefaultNode))
    }

    /**
     * A leaf's children are not captured.
     */
    open fun isLeaf(view: View): Boolean = view !is ViewGroup
}
