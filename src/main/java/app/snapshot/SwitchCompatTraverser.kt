/*
 * Adds spans for a SwitchCompat's track and thumb drawables, track first, to the spans that
 * CompoundButtonTypeBase collects.
 */
package app.snapshot

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.util.addNonNull
import app.util.forNameOrNull
import sdk.core.capture.wireframe.model.SemanticsNode

open class SwitchCompatTraverser : CompoundButtonTypeBase() {

    private val switchCompatClass = "androidx.appcompat.widget.SwitchCompat".forNameOrNull()

    override fun getViewClass(): Class<*>? = switchCompatClass

    override fun collectNodes(
        view: View,
        result: MutableList<SemanticsNode.SemanticsSpan>
    ) {
        super.collectNodes(view, result)
        if (view is SwitchCompat) {
            // runCatching turns a getter that throws into null, and addNonNull skips drawables
            // that are absent or that yield no valid span.
            result.addNonNull(runCatching { view.trackDrawable }.getOrNull()?.let(DrawableBounds::createDefaultNode))
            result.addNonNull(runCatching { view.thumbDrawable }.getOrNull()?.let(DrawableBounds::createDefaultNode))
        }
    }
}
