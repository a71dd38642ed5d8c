package app.snapshot

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import app.lookup.ClassResolver
import app.semantics.SemanticsRoot
import app.state.TreeState
import app.traversal.ViewTraversalFilter
import app.ui.foregroundCompat
import app.ui.isLaidOutFlag
import app.util.addNonNull
import app.util.asSequence
import app.util.identityString
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal
import traversal.ViewTraversal.TraversalAction
import ui.snapshot.ViewInspector

/**
 * Captures a window's view hierarchy as nodes. Each view is typed and filled by the traversal
 * registered for its nearest class, each container walked as the filter for its nearest class
 * says; a caller's inspector supplies the subtree of a view it supports.
 */
object ViewCapture {
    /**
     * The callers' inspectors, asked first for the views of their supported types.
     */
    val inspectors = mutableListOf<ViewInspector>()

    /**
     * Types the views that no traversal types.
     */
    var classResolver: ClassResolver? = null

    /**
     * Order matters: for one exact class the last entry wins, so later entries override earlier
     * ones.
     */
    private val traversals: List<ViewTraversal> = listOf(
        object : ViewTraversal() {
            // Matches every view as the final superclass, so traversalOf always finds a traversal.
            override fun getViewClass(): Class<*> = View::class.java
            override fun getTraversalMode(view: View) = TraversalAction.TRAVERSE
            // No node type is given, which leaves classResolver to type plain views.
            override fun getNodeType(view: View): ViewNodeType? = null
        },
        ViewGroupTraverser(),
        TextViewTypeBase(),
        ButtonHandler(),
        CompoundButtonTypeBase(),
        SwitchCompatTraverser(),
        ProgressBarTraverser(),
        SurfaceViewTraverser(),
        TextureViewTraverser(),
        MapViewTraverser(),
        TabLayoutTraverser(),
    )

    private val filters: List<ViewTraversalFilter> = listOf(
        AndroidViewHolderFilter(),
        ViewFactoryHolderFilter(),
        CoordinatorLayoutFilter(),
        ConstraintLayoutHandler(),
        NestedScrollViewHandler(),
    )

    /**
     * The views that the last capture skipped as not yet laid out.
     */
    private var skippedViews = 0

    fun state(): TreeState = TreeState(skippedViews)

    /**
     * The root node of a window's root view, its bounds on screen; null while it is not laid out.
     */
    fun nodeFor(view: View): SemanticsRoot? {
        // The count restarts with each window root, so state reports only the latest capture.
        skippedViews = 0
        return if (view.isLaidOutFlag) {
            // Root bounds are in screen coordinates; all child positions build on this origin.
            val location = IntArray(2).also(view::getLocationOnScreen)
            val left = location[0]
            val top = location[1]
            val traversal = traversalOf(view)
            SemanticsRoot(
                view.identityString,
                Rect(left, top, left + view.width, top + view.height),
                spansOf(left, top) { traversal.collectNodes(view, it) },
                if (view is ViewGroup && !traversal.isLeaf(view)) childrenOf(view, left, top) else null,
                view.javaClass.name,
            )
        } else {
            // A root that is not laid out counts as one skipped view.
            skippedViews++
            null
        }
    }

    /**
     * The traversal of the view's nearest registered class; View's own matches every view.
     */
    private fun traversalOf(view: View): ViewTraversal = nearest(view, traversals) { it.getViewClass() }!!

    private fun <T> nearest(view: View, items: List<T>, classOf: (T) -> Class<*>?): T? {
        var viewClass: Class<*>? = view.javaClass
        while (viewClass != null) {
            // Only exact classes match here; climbing the superclasses finds the nearest
            // registered one.
            items.lastOrNull { classOf(it) == viewClass }?.let { return it }
            viewClass = viewClass.superclass
        }
        // Reached only when no class up to Object is registered.
        return null
    }

    private fun childrenOf(group: ViewGroup, left: Int, top: Int): MutableList<SemanticsNode> {
        val filter = nearest(group, filters) { it.viewClass() }
        val children = mutableListOf<SemanticsNode>()
        // Without a filter, every child is walked.
        when (filter?.traversalAction(group) ?: TraversalAction.TRAVERSE) {
            TraversalAction.TRAVERSE -> {
                // Example: a child at top 500 inside a container scrolled by 300 is placed at 200.
                val scroll = filter?.scrollOffset(group) ?: Point()
                for (child in group.asSequence()) {
                    // Children not laid out are counted and left out, together with their
                    // subtrees.
                    if (!child.isLaidOutFlag) {
                        skippedViews++
                        continue
                    }
                    // child.left and child.top are relative to the parent, so the parent's window
                    // offset is added.
                    children.add(nodeOf(child, left + child.left - scroll.x, top + child.top - scroll.y))
                }
            }
        }
        return children
    }

    private fun nodeOf(view: View, left: Int, top: Int): SemanticsNode {
        // An inspector's subtree replaces this view's own capture entirely, children included.
        inspected(view)?.let { return it.movedBy(left, top) }
        val traversal = traversalOf(view)
        // Descends only when the traversal walks this view and does not treat it as a leaf.
        val descend = view is ViewGroup && !traversal.isLeaf(view) &&
            traversal.getTraversalMode(view) == TraversalAction.TRAVERSE
        // An id with no resource entry makes getResourceEntryName throw, which gives a null name;
        // an untyped view falls back to classResolver.
        return SemanticsNode(
            view.identityString,
            if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull(),
            Rect(left, top, left + view.width, top + view.height),
            traversal.getNodeType(view) ?: classResolver?.resolve(view.javaClass),
            view.javaClass.name,
            view.visibility == View.VISIBLE,
            Point(view.left, view.top),
            view.alpha,
            spansOf(left, top) { traversal.collectNodes(view, it) },
            spansOf(left, top) { it.addNonNull(view.foregroundCompat?.let(DrawableBounds::createDefaultNode)) },
            if (descend) childrenOf(view as ViewGroup, left, top) else null,
            view.tag as? String,
            false,
            view.isEnabled,
            view.contentDescription?.toString(),
        )
    }

    /**
     * Spans collected in view coordinates, moved to the view's place in the window.
     */
    private fun spansOf(left: Int, top: Int, collect: (MutableList<SemanticsSpan>) -> Unit): List<SemanticsSpan> =
        mutableListOf<SemanticsSpan>().also(collect).onEach { span ->
            span.bounds.offset(left, top)
            // The clip moves with its span, so both stay in window coordinates.
            span.clipBounds?.offset(left, top)
        }

    /**
     * A copy of an inspected subtree, given in the view's own coordinates, moved to the view's
     * place in the window; the inspector's own rectangles stay as they are.
     */
    private fun SemanticsNode.movedBy(left: Int, top: Int): SemanticsNode = copy(
        bounds = Rect(bounds).apply { offset(left, top) },
        primarySpans = primarySpans?.map { it.movedBy(left, top) },
        secondarySpans = secondarySpans?.map { it.movedBy(left, top) },
        children = children?.mapTo(mutableListOf()) { it.movedBy(left, top) },
    )

    /**
     * copy does not carry clipBounds, so it is copied and moved separately.
     */
    private fun SemanticsSpan.movedBy(left: Int, top: Int): SemanticsSpan =
        copy(bounds = Rect(bounds).apply { offset(left, top) })
            .also { it.clipBounds = clipBounds?.let(::Rect)?.apply { offset(left, top) } }

    private fun inspected(view: View): SemanticsNode? {
        // The first snapshottable inspector that supports the view wins, so list order matters.
        val inspector = inspectors.firstOrNull { inspector ->
            inspector.isSnapshottable() && inspector.supportedViewTypes.any { it.isInstance(view) }
        } ?: return null
        var node: SemanticsNode? = null
        // node is filled only by a callback that runs during inspectView; a later answer leaves it
        // null.
        inspector.inspectView(view) { node = it.root.toNode() }
        return node
    }
}
