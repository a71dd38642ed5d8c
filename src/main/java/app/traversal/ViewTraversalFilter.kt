package app.traversal

import android.graphics.Point
import android.view.View
import traversal.ViewTraversal

/**
 * Decides how the capture walks into the containers of one class.
 */
abstract class ViewTraversalFilter {
    /**
     * The class of containers this filter applies to. It may be null.
     */
    abstract fun viewClass(): Class<*>?

    abstract fun traversalAction(view: View): ViewTraversal.TraversalAction

    /**
     * How far the container's content is scrolled; its children are shifted back by it.
     */
    open fun scrollOffset(view: View): Point = Point()
}
