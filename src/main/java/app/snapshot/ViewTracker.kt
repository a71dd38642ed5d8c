/*
 * Keeps captured semantics nodes for live views and turns them into one device-sourced frame for a
 * listener. updateView and removeView change the map and set dirty; attach records timestamp and
 * orientation and clears dirty. update sorts nodes by window type and takes the first as anchor.
 * It fills unset edges from the anchor and shifts each node once by the stored scroll offset
 * before notifying.
 */
package app.snapshot

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import app.semantics.FrameLayer as Frame
import app.semantics.FrameLayer.Orientation
import app.semantics.LayerType as Source
import app.semantics.SemanticsFrame
import app.semantics.SemanticsRoot as ViewNode
import app.state.TreeState
import app.ui.forEachNode
import app.util.removeNonNull
import app.util.sortByWindowType

class ViewTracker(private val listener: Listener) {
    interface Listener {
        fun onTreeChanged(snapshot: SemanticsFrame, state: TreeState, isDirty: Boolean)
    }

    /**
     * Holds at most one node per view; a null node from capture removes the entry.
     */
    private val nodesByView = LinkedHashMap<View, ViewNode>()
    /**
     * Nodes already shifted by scrollOffset; membership stops a second shift on later updates.
     */
    private val scrollableNodes = HashSet<ViewNode>()
    /**
     * Negated anchor origin, e.g. an anchor at (40, 200) gives (-40, -200).
     */
    private val scrollOffset = Point()

    var anchorNode: ViewNode? = null
    var dirty = false
    var lastTimestamp = 0L
    var orientation = Orientation.PORTRAIT

    fun clear() {
        dirty = true
        nodesByView.clear()
    }

    fun update() {
        val viewNodes = nodesByView.toList().sortByWindowType()
        val anchor = viewNodes.firstOrNull()

        if (anchor != null) {
            var scrollBounds = anchor.bounds
            // An anchor not yet shifted resets the offset so its top-left maps to the origin.
            if (anchor !in scrollableNodes) { // reset scroll
                anchorNode = anchor
                scrollOffset.set(-scrollBounds.left, -scrollBounds.top)
            } else if (scrollOffset.x != 0 || scrollOffset.y != 0) { // handle scroll
                // The anchor was already shifted, so undoing the offset on a copy recovers its
                // unshifted bounds for filling unset edges.
                val offsetBounds = Rect(scrollBounds)
                offsetBounds.offset(-scrollOffset.x, -scrollOffset.y)
                scrollBounds = offsetBounds
            }
            // Update anchored coordinates
            viewNodes.forEach {
                it.spans?.forEach { span -> span.bounds.mergeUnsetBounds(scrollBounds) }
                // Edges left at Int.MIN_VALUE or Int.MAX_VALUE take the anchor's edges.
                it.bounds.mergeUnsetBounds(scrollBounds)
            }
            // Handle any scrollable views
            if (scrollOffset.x != 0 || scrollOffset.y != 0) {
                val action = OverlayNodeAction(this)
                viewNodes.forEach { node ->
                    if (node !in scrollableNodes) {
                        // A node with left 100 and offset -40 ends at left 60.
                        node.bounds.offsetBy(scrollOffset)
                        node.spans?.forEach { action(it) }
                        node.forEachNode(ChildrenListener(this, action))
                        scrollableNodes.add(node)
                    }
                }
            }
        }

        // Update Tree State
        val treeState = ViewCapture.state()
        // Copied so the frame keeps its own rect; with no nodes it is empty.
        val anchorCoordinates = anchor?.bounds?.let{ Rect(it) } ?: Rect()
        val frame = Frame(
            id = "1",
            timestamp = lastTimestamp,
            bounds = anchorCoordinates,
            orientation = orientation,
            source = Source.DEVICE,
            nodes = viewNodes,
        )
        val tree = SemanticsFrame(listOf(frame))
        // dirty is not reset here; only attach clears it.
        listener.onTreeChanged(tree, treeState, dirty)
    }

    fun attach(context: Context) {
        lastTimestamp = System.currentTimeMillis()
        orientation = OrientationResolver.resolve(context)
        dirty = false
    }

    fun removeView(view: View) {
        val removedNode = nodesByView.remove(view)
        // Dropping the anchor lets the next update pick a fresh anchor. The offset is zeroed only
        // when no other node has been shifted by it; otherwise nodes added later must match them.
        if (removedNode == anchorNode) {
            anchorNode = null
            // all is true on an empty set, so the offset is also zeroed when nothing was shifted.
            if (scrollableNodes.all { it == removedNode }) scrollOffset.set(0, 0)
        }
        scrollableNodes.removeNonNull(removedNode)
        dirty = true
    }

    fun updateView(view: View): ViewNode? {
        val node = ViewCapture.nodeFor(view)

        val previousNode = nodesByView[view]

        // If the node for the view has changed
        if (previousNode != node) {
            if (node != null) {
                nodesByView[view] = node
            } else {
                nodesByView.remove(view)
            }
            if (previousNode == anchorNode) { // if anchor view changed then reset scroll tracking
                anchorNode = null
                if (scrollableNodes.all { it == previousNode }) scrollOffset.set(0, 0)
            }
            scrollableNodes.removeNonNull(previousNode)
            dirty = true
        }

        return node
    }

    /**
     * Fills this rect's unset edges from the given rect
     */
    private fun Rect.mergeUnsetBounds(other: Rect) {
        // Int.MIN_VALUE and Int.MAX_VALUE mark edges that were never set.
        if (left == Int.MIN_VALUE) left = other.left
        if (top == Int.MIN_VALUE) top = other.top
        if (right == Int.MAX_VALUE) right = other.right
        if (bottom == Int.MAX_VALUE) bottom = other.bottom
    }

    /**
     * Offsets this rect by the given point
     */
    private fun Rect.offsetBy(offset: Point) {
        offset(offset.x, offset.y)
    }

    companion object {
        /**
         * Lets code outside the class use the private offsetBy extension.
         */
        fun offsetRect(tracker: ViewTracker, rect: Rect, offset: Point) = with(tracker) { rect.offsetBy(offset) }

        /**
         * Returns the live Point, so changes through it affect the next update.
         */
        fun scrollOffset(tracker: ViewTracker): Point = tracker.scrollOffset
    }
}
