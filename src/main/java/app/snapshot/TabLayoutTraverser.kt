/*
 * For each tab of a Material TabLayout, adds a span built from the tab view's background drawable,
 * which is read by reflection. These spans come after the base ViewGroup spans, and matching views
 * are typed TAP_BAR.
 */
package app.snapshot

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import app.util.addNonNull
import app.util.asSequence
import app.util.forNameOrNull
import app.util.getFieldValue
import com.google.android.material.tabs.TabLayout
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType

class TabLayoutTraverser : ViewGroupTraverser() {

    private val tabLayoutClass = "com.google.android.material.tabs.TabLayout".forNameOrNull()

    override fun getViewClass(): Class<*>? = tabLayoutClass

    override fun collectNodes(
        view: View,
        result: MutableList<SemanticsNode.SemanticsSpan>
    ) {
        super.collectNodes(view, result)
        if (view !is TabLayout) return
        try {
            // Expects the first child to be the ViewGroup that holds the tabs; a failed cast lands
            // in the catch below.
            val slidingTabStrip = view.getChildAt(0) as ViewGroup
            for (tabView in slidingTabStrip.asSequence()) {
                if (tabView !is TabLayout.TabView) continue
                tabView.getFieldValue<Any>("baseBackgroundDrawable")
                    ?.let { it as Drawable }
                    ?.let { DrawableBounds.createDefaultNode(it) }
                    ?.let { result.addNonNull(it) }
            }
        } catch (e: Exception) {
            // Any failure is printed and ends the loop, and spans that were already added are
            // kept.
            e.printStackTrace()
        }
    }

    override fun getNodeType(view: View): ViewNodeType = ViewNodeType.TAP_BAR
}
