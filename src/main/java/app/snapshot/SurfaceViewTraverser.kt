/*
 * Traverses SurfaceView instances and tags each one as a SURFACE node.
 */
package app.snapshot

import android.view.SurfaceView
import android.view.View
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal
import traversal.ViewTraversal.TraversalAction

open class SurfaceViewTraverser : ViewTraversal() {

    private val surfaceViewClass: Class<*> = SurfaceView::class.java

    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getViewClass(): Class<*> = surfaceViewClass

    override fun getNodeType(view: View): ViewNodeType = ViewNodeType.SURFACE

    /**
     * Every SurfaceView reports false here, whatever the base class's own isLeaf would return.
     */
    override fun isLeaf(view: View): Boolean = false
}
