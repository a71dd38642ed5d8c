/*
 * Pairs the CoordinatorLayout class, looked up by qualified name when the filter is built, with a
 * traversal action that always descends.
 */
package app.snapshot

import android.view.View
import app.util.forNameOrNull
import traversal.ViewTraversal.TraversalAction
import app.traversal.ViewTraversalFilter

class CoordinatorLayoutFilter : ViewTraversalFilter() {
    /**
     * May be null, and viewClass passes it through unchanged.
     */
    private val coordinatorLayoutClass: Class<*>? =
        "androidx.coordinatorlayout.widget.CoordinatorLayout".forNameOrNull()

    override fun traversalAction(view: View): TraversalAction {
        return TraversalAction.TRAVERSE
    }

    override fun viewClass(): Class<*>? {
        return coordinatorLayoutClass
    }
}
