/*
 * Supplies a traversal filter tied to the Compose AndroidViewHolder class, which is looked up by
 * name once per instance and may be null.
 */
package app.snapshot

import android.view.View
import app.util.forNameOrNull
import traversal.ViewTraversal.TraversalAction
import app.traversal.ViewTraversalFilter

/**
 * A filter for views of the class "androidx.compose.ui.viewinterop.AndroidViewHolder".
 * Matching views are traversed.
 */
open class AndroidViewHolderFilter : ViewTraversalFilter() {
    /**
     * Nullable, and viewClass returns it unchanged.
     */
    private val androidViewHolderClass: Class<*>? =
        "androidx.compose.ui.viewinterop.AndroidViewHolder".forNameOrNull()

    override fun traversalAction(view: View): TraversalAction {
        return TraversalAction.TRAVERSE
    }

    /**
     * ViewFactoryHolderFilter overrides this to return its own class.
     */
    override fun viewClass(): Class<*>? {
        return androidViewHolderClass
    }
}
