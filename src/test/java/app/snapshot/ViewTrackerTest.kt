/*
 * Drives ViewTracker over a Robolectric activity and checks the SemanticsFrame that it reports.
 * The listener appends each frame with its dirty flag to frames. capture attaches the tracker,
 * feeds it one root and calls update. It then flattens that single layer's single root into a map
 * keyed by identity, so nodes are looked up by each view's identityString. show lays the window
 * out and draws it once before any capture. resetEngine clears the shared ViewCapture inspectors
 * and resolver so one test's registrations do not reach the next.
 */
package app.snapshot

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import app.lookup.ClassResolver
import app.semantics.FrameLayer
import app.semantics.LayerType
import app.semantics.SemanticsFrame
import app.state.TreeState
import app.ui.forEachNode
import app.util.identityString
import com.google.android.material.tabs.TabLayout
import k2.BoundsResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan.SpanType
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import ui.snapshot.ViewInspector
import ui.snapshot.ViewSnapshot
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class ViewTrackerTest {
    private val frames = mutableListOf<Pair<SemanticsFrame, Boolean>>()
    private val tracker = ViewTracker(object : ViewTracker.Listener {
        override fun onTreeChanged(snapshot: SemanticsFrame, state: TreeState, isDirty: Boolean) {
            frames.add(snapshot to isDirty)
        }
    })
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun resetEngine() {
        // ViewCapture is accessed statically, so its lists and resolver outlive each test
        // instance.
        ViewCapture.inspectors.clear()
        ViewCapture.classResolver = null
    }

    /** Lays the content out and draws the window once, as the device does before a capture. */
    private fun show(content: View? = null): View {
        content?.let(activity::setContentView)
        // Running the main looper's pending work performs layout, so views have sizes before the
        // draw.
        shadowOf(Looper.getMainLooper()).idle()
        // Bitmap.createBitmap throws on a zero width or height, so this also requires layout to
        // have given the decor a size.
        return activity.window.decorView.also { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
    }

    private fun capture(root: View): Map<String, SemanticsNode> {
        tracker.attach(activity)
        tracker.updateView(root)
        tracker.update()
        val nodes = mutableMapOf<String, SemanticsNode>()
        // single() fails unless the frame has exactly one layer holding exactly one root.
        frames.last().first.layers.single().nodes.single().forEachNode { nodes[it.identity] = it }
        return nodes
    }

    /**
     * The view's frame in window coordinates, the space that node bounds are compared in.
     */
    private fun windowBounds(view: View) =
        IntArray(2).also(view::getLocationInWindow).let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    @Test
    fun capturesTheWindowAsTypedNodesWithSpans() {
        // Without the RTL support flag the layout direction set below resolves to left-to-right,
        // and the RTL bar would not be mirrored.
        activity.applicationInfo.flags = activity.applicationInfo.flags or ApplicationInfo.FLAG_SUPPORTS_RTL
        val rtl = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
            progress = 25; layoutDirection = View.LAYOUT_DIRECTION_RTL; setPadding(10, 0, 30, 0)
        }
        val button = Button(activity).apply { text = "  Send  " }
        val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { this.progress = 40 }
        val spinner = ProgressBar(activity)
        val switch = SwitchCompat(activity)
        val tabs = TabLayout(activity).apply { addTab(newTab().setText("A")); addTab(newTab().setText("B")) }
        val surface = SurfaceView(activity)
        val texture = TextureView(activity)
        val coordinated = View(activity)
        val coordinator = CoordinatorLayout(activity).apply { addView(coordinated, 10, 10) }
        val scrolled = View(activity).apply { setBackgroundColor(Color.RED) }
        val scroll = NestedScrollView(activity).apply {
            addView(LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                addView(View(activity), 100, 120)
                addView(scrolled, 100, 100)
            })
        }
        val content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        listOf(button, progress, spinner, switch, tabs).forEach { content.addView(it) }
        content.addView(rtl, 300, WRAP_CONTENT)
        content.addView(surface, MATCH_PARENT, 40)
        content.addView(texture, MATCH_PARENT, 10)
        content.addView(coordinator, MATCH_PARENT, 10)
        content.addView(scroll, MATCH_PARENT, 100)
        show(content)
        // The scrolled view sits 120 below the top of its column, so after scrolling by 60 and
        // redrawing it must be captured 120 − 60 = 60 below the scroll view's top.
        scroll.scrollTo(0, 60)
        val decor = show()

        val nodes = capture(decor)
        val (frame, dirty) = frames.single()
        val layer = frame.layers.single()
        // The first capture has no earlier tree to match, so it is reported dirty.
        assertTrue(dirty)
        assertEquals(LayerType.DEVICE, layer.source)
        assertEquals(FrameLayer.Orientation.PORTRAIT, layer.orientation)
        assertEquals(tracker.lastTimestamp, layer.timestamp)
        assertEquals(decor.identityString, layer.nodes.single().identity)
        assertEquals(Rect(0, 0, decor.width, decor.height), layer.bounds)
        fun node(view: View) = nodes.getValue(view.identityString)
        listOf(button, progress, tabs, surface).forEach { assertEquals(windowBounds(it), node(it).bounds) }

        val buttonNode = node(button)
        assertEquals(ViewNodeType.BUTTON, buttonNode.type)
        // A button is captured as a leaf: its text becomes a span, not a child node.
        assertNull(buttonNode.children)
        val text = buttonNode.primarySpans!!.single { it.type == SpanType.TEXT }
        // The span holds the text as displayed, "  Send  " trimmed and shown in capitals.
        assertEquals("SEND", text.text)
        assertEquals(BoundsResult(button.currentTextColor), text.colors)

        val progressNode = node(progress)
        assertEquals(ViewNodeType.PROGRESS, progressNode.type)
        // The last two spans are the track and then the filled bar; the track spans the width
        // inside the padding and the bar 40 % of it.
        val (track, bar) = progressNode.primarySpans!!.takeLast(2)
        assertEquals(windowBounds(progress).left + progress.paddingLeft, track.bounds.left)
        assertEquals(progress.width - progress.paddingLeft - progress.paddingRight, track.bounds.width())
        assertEquals(track.bounds.width() * 40 / 100, bar.bounds.width())
        assertTrue(track.colors.isValid && bar.colors.isValid && track.colors != bar.colors)

        val (rtlTrack, rtlBar) = node(rtl).primarySpans!!.takeLast(2).map { it.bounds.left - windowBounds(rtl).left to it.bounds.right - windowBounds(rtl).left }
        // Padding of 10 left and 30 right in a 300-wide view leaves a track from 10 to 270, 260
        // wide; at 25 % the RTL bar is 65 wide and fills from the right, giving 205 to 270.
        assertEquals(listOf(10 to 270, 205 to 270), listOf(rtlTrack, rtlBar))

        assertEquals(ViewNodeType.SPINNING_WHEEL, node(spinner).type)
        val switchNode = node(switch)
        assertEquals(ViewNodeType.BUTTON, switchNode.type)
        assertEquals(2, switchNode.primarySpans!!.size)
        // The switch yields exactly two spans, each inside the node's bounds and none plain black.
        switchNode.primarySpans!!.forEach { assertTrue(Rect(switchNode.bounds).contains(it.bounds) && it.colors != BoundsResult(Color.BLACK)) }

        val tabsNode = node(tabs)
        assertEquals(ViewNodeType.TAP_BAR, tabsNode.type)
        val tabSpans = tabsNode.primarySpans!!.takeLast(2)
        // With two tabs, the last two spans start at 0 and at half the bar's width, one per tab.
        assertEquals(listOf(0, tabs.width / 2), tabSpans.map { it.bounds.left })
        // Unlike the button, the tab bar keeps its child nodes.
        assertTrue(tabsNode.children!!.isNotEmpty())
        assertEquals(ViewNodeType.SURFACE, node(surface).type)
        assertEquals(ViewNodeType.SURFACE, node(texture).type)
        // A child of CoordinatorLayout is still placed at its window position.
        assertEquals(windowBounds(coordinated), node(coordinated).bounds)

        val scrolledBounds = node(scrolled).bounds
        assertEquals(windowBounds(scroll).top + 120 - 60, scrolledBounds.top)
        // The red background's span follows the node, scroll offset included.
        assertEquals(Rect(scrolledBounds), node(scrolled).primarySpans!!.single().bounds)
    }

    @Test
    fun marksDirtyOnlyWhenANodeChanges() {
        val box = View(activity)
        val decor = show(FrameLayout(activity).apply { addView(box, 50, 50) })
        capture(decor)
        tracker.attach(activity)
        tracker.updateView(decor)
        // After a capture, feeding the same unchanged tree again leaves dirty false.
        assertFalse(tracker.dirty)

        // Widening the box from 50 to 60 and redrawing changes one node's bounds, which is enough
        // to make the tracker dirty.
        box.layoutParams = FrameLayout.LayoutParams(60, 50)
        show()
        tracker.updateView(decor)
        assertTrue(tracker.dirty)

        tracker.removeView(decor)
        tracker.update()
        // Removing the only root and updating still reports the layer, now with no nodes.
        assertTrue(frames.last().first.layers.single().nodes.isEmpty())
    }

    @Test
    fun anchorsTheFirstRootAtTheOrigin() {
        val top = View(activity)
        val inner = View(activity)
        val group = FrameLayout(activity).apply { setPadding(10, 10, 0, 0); addView(inner, 20, 20) }
        show(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(top, 100, 120)
            addView(group, 100, 100)
        })
        // The group lies 120 down in the window, yet the layer bounds are 0,0 to 100,100 because
        // the first root fed in becomes the origin; the inner view, behind padding 10, is
        // therefore at 10,10 to 30,30.
        val nodes = capture(group)
        assertEquals(Rect(0, 0, 100, 100), frames.last().first.layers.single().bounds)
        assertEquals(Rect(10, 10, 30, 30), nodes.getValue(inner.identityString).bounds)
        tracker.updateView(inner)
        tracker.update()
        tracker.removeView(group)
        tracker.updateView(top)
        tracker.update()
        // Once group is removed, top, which lies 120 above it in the window, is still placed
        // against the first anchor, at -120 to 0.
        assertEquals(Rect(0, -120, 100, 0), frames.last().first.layers.single().nodes.last().bounds)
    }

    @Test
    fun asksTheCallersResolverAndInspector() {
        val plain = View(activity)
        val inspected = ImageView(activity)
        val decor = show(LinearLayout(activity).apply { addView(plain, 10, 10); addView(inspected, 10, 10) })
        // The resolver maps plain View to IMAGE and returns null for every other class.
        ViewCapture.classResolver = object : ClassResolver {
            override fun resolve(clazz: Class<*>) = if (clazz == View::class.java) ViewNodeType.IMAGE else null
        }
        val inspectedNode = ViewSnapshot.Node("map", "Map", Rect(1, 2, 3, 4), ViewSnapshot.Node.NodeType.MAP, "Map", true,
            Point(), 1f, true, null, null, null)
        // The inspector claims ImageView and answers with its own node; the captured node takes
        // the type MAP and viewTag /map, and its bounds 1,2,3,4 are offset by the ImageView's
        // position in the window.
        ViewCapture.inspectors.add(object : ViewInspector {
            override val supportedViewTypes = listOf(ImageView::class.java)
            override fun isSnapshottable() = true
            override fun visitNodes(visitor: (ViewSnapshot.Node) -> Unit) = visitor(inspectedNode)
            override fun inspectView(view: View, onSnapshot: (ViewSnapshot) -> Unit) =
                onSnapshot(ViewSnapshot(inspectedNode, 10, 10))
        })
        val nodes = capture(decor)
        assertEquals(ViewNodeType.IMAGE, nodes.getValue(plain.identityString).type)
        assertEquals(ViewNodeType.MAP, nodes.getValue("map").type)
        assertEquals("/map", nodes.getValue("map").viewTag)
        assertEquals(Rect(1, 2, 3, 4).apply { offset(windowBounds(inspected).left, windowBounds(inspected).top) }, nodes.getValue("map").bounds)
    }

    @Test
    fun spansFollowDrawnPixelsAndTextLines() {
        val box = CheckBox(activity).apply { isChecked = true }
        val text = TextView(activity).apply { text = "  first line words\n   second  " }
        val decor = show(LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(box); addView(text) })
        val nodes = capture(decor)
        // The checked box's last span must carry exactly this colour.
        assertEquals(BoundsResult(0xFF03DAC6.toInt()), nodes.getValue(box.identityString).primarySpans!!.last().colors)
        val lines = nodes.getValue(text.identityString).primarySpans!!.filter { it.type == SpanType.TEXT }
        // Each text line becomes a span of its own, with leading and trailing spaces trimmed.
        assertEquals(listOf("first line words", "second"), lines.map { it.text })
        val (x, y) = windowBounds(text).let { it.left + text.totalPaddingLeft to it.top + text.totalPaddingTop }
        val layout = text.layout
        fun at(offset: Int) = x + layout.getPrimaryHorizontal(offset).roundToInt()
        // The first line's 18 characters and the newline take offsets 0 to 18, the three spaces 19
        // to 21, so "second" runs from 22 to 28; x comes from the layout's horizontal positions
        // and y from the line's top and bottom, both shifted by the padding.
        assertEquals(Rect(at(22), y + layout.getLineTop(1), at(28), y + layout.getLineBottom(1)), lines[1].bounds)

        // Unchecking redraws the box in another state, which must mark the tree dirty.
        box.isChecked = false
        show()
        tracker.updateView(decor)
        assertTrue(tracker.dirty)
    }
}
