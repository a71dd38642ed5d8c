/*
 * Makes traversal descend into NestedScrollView children and reports the view's scroll position as
 * its offset, so children can be placed against scrolled content.
 */
package app.snapshot

import android.graphics.Point
import android.view.View
import traversal.ViewTraversal
import app.traversal.ViewTraversalFilter
import app.util.forNameOrNull

class NestedScrollViewHandler : ViewTraversalFilter() {

    private val targetClass: Class<*>? = "androidx.core.widget.NestedScrollView".forNameOrNull()

    override fun viewClass(): Class<*>? = targetClass

    override fun traversalAction(view: View): ViewTraversal.TraversalAction {
        return ViewTraversal.TraversalAction.TRAVERSE
    }

    override fun scrollOffset(view: View): Point {
        // Scrolling 120px down gives (0, 120).
        return Point(view.scrollX, view.scrollY)
    }

}
