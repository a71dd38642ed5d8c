package app.snapshot

import android.view.View
import android.widget.CompoundButton
import app.util.addNonNull
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

/**
 * CompoundButtons: a Button whose check mark drawable adds a span.
 */
open class CompoundButtonTypeBase : ButtonHandler() {

    override fun getViewClass(): Class<*>? = CompoundButton::class.java

    override fun collectNodes(view: View, result: MutableList<SemanticsSpan>) {
        // The base button's spans come first, then the check mark's span.
        super.collectNodes(view, result)
        if (view !is CompoundButton) return
        // A button with no check drawable adds no span.
        result.addNonNull(view.buttonDrawable?.let(DrawableBounds::createDefaultNode))
    }
}
