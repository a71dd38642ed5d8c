/*
 * Traverses views of the Maps SDK MapView class and tags each matching view as a MAP node; the
 * class is resolved by name, so getViewClass may return null.
 */
package app.snapshot

import android.view.View
import app.util.forNameOrNull
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal
import traversal.ViewTraversal.TraversalAction

class MapViewTraverser : ViewTraversal() {

    private val mapViewClass = "com.google.android.gms.maps.MapView".forNameOrNull()

    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getViewClass(): Class<*>? = mapViewClass

    override fun getNodeType(view: View): ViewNodeType = ViewNodeType.MAP
}
