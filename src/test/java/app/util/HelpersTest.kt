/*
 * Tests the shared helpers in app.util and app.ui: reflective field and method lookup, view and
 * window queries, set diffing, JSON, bitmap and compression helpers, reaching a Compose modifier's
 * field, and a suspending producer. The reflection test declares its own Base and Derived classes.
 * A private field and a private static companion field there can be found only by searching
 * declared members up the class chain. The view test builds a real activity with Robolectric,
 * because layout state, scrolling and the content view exist only after setup, setContentView and
 * a looper pass.
 */
package app.util

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.compose.ui.CombinedModifier
import app.core.ItemSet
import app.core.ItemTracker
import app.modifier.ModifierTag
import app.reflect.ReflectionGuard
import app.store.DataProducer
import app.store.ProduceInput
import app.ui.canScroll
import app.ui.isLaidOutFlag
import app.ui.isMarked
import app.ui.layoutDirectionCompat
import display.dp
import java.util.zip.InflaterInputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * The private field and the private static field in the companion can only be reached through
     * declared-member lookup, not through public reflection.
     */
    open class Base {
        private val secret = 1
        fun count(): Int = 2
        companion object {
            @JvmStatic private val shared = "s"
        }
    }

    class Derived : Base()

    @Test
    fun reflectsUpTheClassChain() {
        val derived = Derived()
        /**
         * The field is declared on Base, not Derived, so the setter and getter must search the
         * superclasses.
         */
        derived.setFieldValue("secret", 5)
        assertEquals(5, derived.getFieldValue<Int>("secret"))
        /**
         * Asking for the wrong type gives null rather than an exception.
         */
        assertNull(derived.getFieldValue<String>("secret"))
        assertEquals("s", Base::class.getStaticFieldValue<String>("shared"))
        assertThrows(NoSuchFieldException::class.java) { findDeclaredField(Derived::class.java, "absent") }

        /**
         * The last argument is checked against count's int result: Integer and Any are accepted,
         * while Long is rejected on the next lines.
         */
        assertEquals("count", findDeclaredMethod(Derived::class.java, "count", Integer::class.java).name)
        findDeclaredMethod(Derived::class.java, "count", Any::class.java)
        assertThrows(NoSuchMethodException::class.java) { findDeclaredMethod(Derived::class.java, "count", Long::class.javaObjectType) }
        assertThrows(NoSuchMethodException::class.java) { findDeclaredMethod(Derived::class.java, "absent", Unit::class.java) }

        /**
         * A ClassNotFoundException thrown inside the block turns into false.
         */
        assertTrue(ReflectionGuard.isClassAvailable { Class.forName("java.lang.String") })
        assertFalse(ReflectionGuard.isClassAvailable { Class.forName("absent.Type") })
        /**
         * runGuarded returns false when its block throws, instead of passing the exception on.
         */
        assertFalse(ReflectionGuard.runGuarded("missing") { Class.forName("absent.Type"); true })
        val count = Base::class.java.getMethod("count")
        /**
         * int matches Int::class but not Long::class.
         */
        assertTrue(ReflectionGuard.hasReturnTypeOf(count, Int::class))
        assertFalse(ReflectionGuard.hasReturnTypeOf(count, Long::class))
    }

    @Test
    fun viewAndWindowHelpers() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        // isMarked is a settable per-view flag that starts false.
        assertFalse(view.isMarked)
        view.isMarked = true
        assertTrue(view.isMarked)
        assertFalse(view.isLaidOutFlag)
        val group = FrameLayout(activity).apply { addView(view); addView(View(activity)) }
        activity.setContentView(group)
        group.draw(android.graphics.Canvas())
        // The view counts as laid out only after it joins the window's content and a draw pass has
        // run.
        assertTrue(view.isLaidOutFlag)
        // Children are yielded in index order, so the last element is child 1.
        assertEquals(group.getChildAt(1), group.asSequence().last())
        // The content view is the container that setContentView fills, so its first child is the
        // group.
        assertSame(group, activity.getContentView()!!.getChildAt(0))
        assertNull(activity.getSpecialEffectsViewTagId())

        assertFalse(view.canScroll)
        val scroll = ScrollView(activity).apply { addView(View(activity).apply { minimumHeight = 1000 }) }
        activity.setContentView(scroll, android.view.ViewGroup.LayoutParams(10, 100))
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        // The child's 1000 px minimum height exceeds the ScrollView's 100 px, but this is only
        // measured after the looper idles and layout runs.
        assertTrue(scroll.canScroll)
        assertEquals(1, view.layoutDirectionCompat)
        // A left-to-right view gives 1, and one reporting LAYOUT_DIRECTION_RTL gives 2.
        assertEquals(2, object : View(activity) { override fun getLayoutDirection() = LAYOUT_DIRECTION_RTL }.layoutDirectionCompat)

        val dim = WindowManager.LayoutParams().apply { flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND; dimAmount = 0.5f }
        assertTrue(dim.isDimmingWindow)
        // Default params lack FLAG_DIM_BEHIND, so they are not dimming.
        assertFalse(WindowManager.LayoutParams().isDimmingWindow)

        // Each view carries WindowManager params with only its window type set.
        fun window(type: Int) = View(activity).apply { layoutParams = WindowManager.LayoutParams(type) }
        val dialog = window(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
        val app = window(WindowManager.LayoutParams.TYPE_APPLICATION)
        val overlay = window(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
        val sub = window(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)
        // Only neighbours of one window group are ordered by type.
        assertEquals(listOf("overlay", "panel", "sub", "app"),
            listOf(overlay to "overlay", sub to "sub", dialog to "panel", app to "app").sortByWindowType())
        // A pair whose value is null is dropped from the result, and only values are returned.
        assertEquals(listOf("b"), listOf(app to null, app to "b").sortByWindowType())

        val changes = mutableListOf<String>()
        ItemSet<Any?>().apply { add("kept"); add("new") }.diffAndNotify(arrayListOf("kept", "gone"), object : ItemTracker.DiffConsumer {
            override fun added(item: Any?) { changes.add("+$item") }
            override fun removed(item: Any?) { changes.add("-$item") }
        })
        // The current set (kept, new) is compared with the old list (kept, gone). Removals are
        // reported before additions, and "kept" is not reported.
        assertEquals(listOf("-gone", "+new"), changes)
        // dp multiplies by the display density.
        assertEquals(2 * activity.resources.displayMetrics.density, 2f.dp, 0f)
    }

    @Test
    fun jsonBitmapModifierAndProducerHelpers() {
        val json = JSONObject("""{"time": 1700000000123, "ratio": 0.5, "name": "n"}""")
        // compress deflates the JSON's toString() text, so inflating it gives back the same
        // string.
        assertEquals(json.toString(), InflaterInputStream(json.compress().inputStream()).readBytes().decodeToString())
        // The 13-digit value keeps full long precision. A missing key gives null.
        assertEquals(1700000000123L, json.getLongOrNull("time"))
        assertNull(json.getLongOrNull("absent"))
        assertEquals(0.5f, json.getFloatOrNull("ratio"))
        assertNull(json.getStringOrNull("absent"))
        val array = listOf(1, 2, 3).toJsonArray { put(it * 2) }
        assertEquals("[2,4,6]", array.toString())
        // Elements are mapped by index and null results are dropped: 2, 4 and 6 become 2 and 6.
        assertEquals(listOf(2, 6), array.toList { index -> getInt(index).takeIf { it != 4 } })
        // The colour is written as #AARRGGBB in upper-case hex, with alpha first.
        assertEquals("#80FF0000", 0x80FF0000.toInt().toHexColorString())

        val bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565)
        val copy = bitmap.copySafely()!!
        assertEquals(Bitmap.Config.RGB_565, copy.config)
        // The copy keeps the source config and is mutable.
        assertTrue(copy.isMutable)

        val outer = ModifierTag("outer", 0)
        // outerField is the reflective Field for CombinedModifier's outer modifier. It is made
        // accessible before it is read, so it returns the very instance passed in.
        assertSame(outer, ModifierTag.outerField.apply { isAccessible = true }.get(CombinedModifier(outer, ModifierTag("inner", 1))))

        var produced: String? = null
        var input: ProduceInput? = null
        val given = ProduceInput()
        val producer = DataProducer { input = this; "data" }
        // produce runs the lambda with the given input as its receiver. The block never suspends,
        // so the continuation fires before startCoroutine returns and produced is already set
        // below.
        suspend { producer.produce(given) }.startCoroutine(Continuation(EmptyCoroutineContext) { produced = it.getOrThrow() })
        assertEquals("data", produced)
        assertSame(given, input)
    }
}
