/*
 * Declares how a view inspector reports supported views, walks nodes and delivers snapshots
 * through callbacks.
 */
package ui.snapshot

import android.view.View

interface ViewInspector {

    val supportedViewTypes: List<Class<out View>>

    fun isSnapshottable(): Boolean

    fun visitNodes(visitor: (InspectedNode) -> Unit)

    fun inspectView(view: View, onSnapshot: (ViewSnapshot) -> Unit)
}
typealias InspectedNode = ViewSnapshot.Node
