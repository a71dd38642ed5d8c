/*
 * Makes view traversal descend into ConstraintLayout children. The class is looked up by name, so
 * viewClass can return null when the library is absent.
 */
package app.snapshot

import android.view.View
import traversal.ViewTraversal
import app.traversal.ViewTraversalFilter
import app.util.forNameOrNull

class ConstraintLayoutHandler : ViewTraversalFilter() {

    private val targetClass: Class<*>? = "androidx.constraintlayout.widget.ConstraintLayout".forNameOrNull()

    override fun viewClass(): Class<*>? = targetClass

    override fun traversalAction(view: View): ViewTraversal.TraversalAction {
        return ViewTraversal.TraversalAction.TRAVERSE
    }

}
