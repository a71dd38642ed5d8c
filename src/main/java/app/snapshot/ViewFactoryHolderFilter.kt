/*
 * Narrows AndroidViewHolderFilter to the ViewFactoryHolder class and keeps the same unconditional
 * TRAVERSE action.
 */
package app.snapshot

import android.view.View
import app.util.forNameOrNull
import traversal.ViewTraversal.TraversalAction

internal class ViewFactoryHolderFilter : AndroidViewHolderFilter() {
    private val viewFactoryHolderClass: Class<*>? =
        "androidx.compose.ui.viewinterop.ViewFactoryHolder".forNameOrNull()

    override fun traversalAction(view: View): TraversalAction {
        return TraversalAction.TRAVERSE
    }

    /**
     * This replaces the parent's class, but the parent's own lookup still runs during
     * construction.
     */
    override fun viewClass(): Class<*>? {
        return viewFactoryHolderClass
    }
}
