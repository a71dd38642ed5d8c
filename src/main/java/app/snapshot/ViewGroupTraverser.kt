package app.snapshot

import android.view.View
import android.view.ViewGroup
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal

/**
 * ViewGroups: containers whose children are captured; they have no type of their own.
 */
open class ViewGroupTraverser : ViewTraversal() {

    override fun getViewClass(): Class<*>? = ViewGroup::class.java

    /**
     * Always TRAVERSE, so the children of every ViewGroup are captured.
     */
    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getNodeType(view: View): ViewNodeType? = null
}
