/*
 * Tests the semantics model: slicing recorded frames to a time window, searching, walking and
 * pruning node trees, and turning an inspector ViewSnapshot into SemanticsNodes and span JSON.
 * Trees are built by hand from small helpers. Each helper fixes every field a test does not read,
 * so each assertion depends only on identity, visibility, children or timestamp. Robolectric is
 * needed only for a real View whose identityString can be matched against node identities.
 */
package app.ui

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import app.semantics.FrameLayer
import app.semantics.LayerType
import app.semantics.SemanticsFrame
import app.semantics.SemanticsRoot
import app.semantics.SemanticsSnapshot
import app.snapshot.NodeTreeUtils
import app.snapshot.NodeVisibilityMapper
import app.snapshot.SpanToDataMapper
import app.snapshot.toNode
import app.util.identityString
import k2.BoundsResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan.SpanType
import ui.snapshot.ViewSnapshot
import ui.snapshot.ViewSnapshot.Node.Layer

@RunWith(RobolectricTestRunner::class)
class FramesTest {
    /**
     * Every node gets the same 10x10 bounds. Only the identity, the visibility flag and the child
     * list vary, and those are all the tree tests read.
     */
    private fun node(id: String, visible: Boolean = true, vararg children: SemanticsNode) = SemanticsNode(
        id, null, Rect(0, 0, 10, 10), null, "View", visible, null, 1f, null, null,
        children.toMutableList(), null, false, true, null
    )

    /**
     * Each frame holds one DEVICE layer, so a frame's timestamp is read back with
     * layers.single().timestamp.
     */
    private fun frameAt(timestamp: Long, vararg roots: SemanticsRoot) =
        SemanticsFrame(listOf(FrameLayer("", timestamp, Rect(0, 0, 10, 10), null, LayerType.DEVICE, roots.toList())))

    private fun root(id: String, vararg children: SemanticsNode) = SemanticsRoot(id, Rect(), null, children.toMutableList(), "")

    @Test
    fun slicesFramesToATimeWindow() {
        val frames = listOf(frameAt(0), frameAt(100), frameAt(200))
        // Frames at 0, 100 and 200 with the window 50..150 give timestamps relative to 50. The
        // frame at 0 stands for the state at the window start (0). The frame at 100 becomes 50.
        // The state at the window end, 150, becomes 100. The frame at 200 is dropped.
        val sliced = SemanticsSnapshot.sliceFrames(frames, 50, 150)
        assertEquals(listOf(0L, 50L, 100L), sliced.frames.map { it.layers.single().timestamp })
        // The first sliced frame is the input frame at 0, the last one at or before 50, with its
        // timestamp rebased to 0.
        assertEquals(frames[0].layers[0].copy(timestamp = 0), sliced.frames[0].layers[0])

        // All frames precede the window 250..300, so only the start state (0) and end state (50)
        // remain, both taken from the frame at 200.
        val late = SemanticsSnapshot.sliceFrames(frames, 250, 300)
        assertEquals(listOf(0L, 50L), late.frames.map { it.layers.single().timestamp })
        // A window whose start is after its end is rejected.
        assertThrows(IllegalArgumentException::class.java) { SemanticsSnapshot.sliceFrames(frames, 2, 1) }

        // The single layer carries the given timestamp. Its one node, and that node's one span,
        // both take the given rect as bounds.
        val single = SemanticsFrame.singleFrameOf(Rect(0, 0, 4, 4), 9).layers.single()
        assertEquals(9L, single.timestamp)
        assertEquals(Rect(0, 0, 4, 4), single.nodes.single().bounds)
        assertEquals(Rect(0, 0, 4, 4), single.nodes.single().spans!!.single().bounds)
    }

    @Test
    fun findsWalksAndPrunesNodes() {
        val view = View(RuntimeEnvironment.getApplication())
        val target = node(view.identityString)
        val middle = node("middle", true, target)
        val hidden = node("hidden", false)
        val top = node("top", true, middle, hidden)
        val windowRoot = root("window", top)
        // The tree is window → top → (middle → target, hidden). The frame adds a second root whose
        // identity equals the view's own.
        val frame = frameAt(0, windowRoot, root(view.identityString))

        assertSame(target, windowRoot.findNodeForView(view))
        // The frame holds two nodes with the view's identity, so only the identity is checked, not
        // which node is returned.
        assertEquals(view.identityString, frame.findNodeForView(view)!!.identity)
        // For this tree the expected result is the target's parent followed by the target. Neither
        // top nor the second root with the same identity appears in it.
        assertEquals(listOf(middle, target), frame.collectMatching(view.identityString, mutableListOf()))
        assertTrue(frame.collectMatching("absent", mutableListOf()).isEmpty())

        val visited = mutableListOf<String>()
        windowRoot.forEachNode { visited.add(it.identity) }
        // The walk is depth-first and pre-order: a parent comes before its children, and children
        // come in list order.
        assertEquals(listOf("top", "middle", view.identityString, "hidden"), visited)
        // Layer bounds are unioned: (0,0,10,10) with (10,0,20,5) gives (0,0,20,10).
        assertEquals(Rect(0, 0, 20, 10), SemanticsFrame(frame.layers + frame.layers[0].copy(bounds = Rect(10, 0, 20, 5))).toBounds())
        // False because "hidden" was built with visible = false.
        assertFalse(windowRoot.allNodesVisible())

        // Nodes for which the predicate holds are removed. Here that means the invisible ones,
        // which leaves only middle under top.
        NodeTreeUtils.removeNodesMatching(top) { !NodeVisibilityMapper(it) }
        assertEquals(listOf(middle), top.children)
        assertTrue(windowRoot.allNodesVisible())
        val replacement = node("new")
        // The target sits two levels below top. It is swapped in place inside its parent's child
        // list, which is why middle.children changes.
        assertTrue(NodeTreeUtils.replaceNodeById(top, view.identityString, replacement))
        assertEquals(listOf(replacement), middle.children)
        assertFalse(NodeTreeUtils.replaceNodeById(top, "absent", replacement))
    }

    @Test
    fun convertsAnInspectorSnapshotToNodes() {
        val text = Layer(Layer.LayerType.TEXT, BoundsResult(0xFF000000.toInt()), 700, Rect(1, 1, 5, 5), null, true)
        val plain = Layer(null, BoundsResult(0xFFFF0000.toInt()), 0, Rect(0, 0, 9, 9), null, false)
        val child = ViewSnapshot.Node("child", null, Rect(1, 1, 2, 2), null, "Leaf", null, null, null, null, null, null, null)
        // The text layer is in the first layer list and the plain layer, with a null type, in the
        // second. The root's child has all optional fields null.
        val root = ViewSnapshot.Node("root", "Root", Rect(0, 0, 9, 9), ViewSnapshot.Node.NodeType.TEXT, "Box", true,
            Point(1, 2), 0.5f, true, listOf(text), listOf(plain), listOf(child))

        val node = root.toNode()
        assertEquals("root", node.identity)
        // View tags join names with "/": the root alone gives "/root" and its child gives
        // "root/child".
        assertEquals("/root", node.viewTag)
        assertEquals(SemanticsNode.ViewNodeType.TEXT, node.type)
        assertEquals(listOf("Root", "Box", 0.5f, true), listOf(node.name, node.typeName, node.opacity, node.enabled))
        assertEquals(SpanType.TEXT, node.primarySpans!!.single().type)
        assertTrue(node.primarySpans!!.single().isBold)
        // Spans from the second list land in secondarySpans, and a layer with no type maps to
        // GENERAL.
        assertEquals(SpanType.GENERAL, node.secondarySpans!!.single().type)
        val childNode = node.children!!.single()
        assertEquals("root/child", childNode.viewTag)
        // The child's null fields come out as invisible, full opacity and disabled.
        assertEquals(listOf(false, 1f, false), listOf(childNode.isVisible, childNode.opacity, childNode.enabled))

        // A span becomes JSON holding the type name, the colour as #AARRGGBB and the bounds as
        // [left,top,right,bottom].
        val data = SpanToDataMapper(node.primarySpans!!.single()) as JSONObject
        assertEquals("TEXT", data.getString("type"))
        assertEquals("#FF000000", data.getString("color"))
        assertEquals("[1,1,5,5]", data.getJSONArray("bounds").toString())
        // The text is missing or empty, because the layer had none.
        assertNull(data.optString("text").takeIf { it.isNotEmpty() })
    }
}
