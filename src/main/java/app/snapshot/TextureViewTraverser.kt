/*
 * Traverses TextureView instances and tags each one as a SURFACE node, like SurfaceView but
 * without the leaf override.
 */
package app.snapshot

import android.view.TextureView
import android.view.View
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal
import traversal.ViewTraversal.TraversalAction

class TextureViewTraverser : ViewTraversal() {

    private val textureViewClass: Class<*> = TextureView::class.java

    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getViewClass(): Class<*> = textureViewClass

    override fun getNodeType(view: View): ViewNodeType = ViewNodeType.SURFACE
}
