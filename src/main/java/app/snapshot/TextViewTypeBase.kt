package app.snapshot

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import k2.BoundsResult
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal

/**
 * TextViews: a TEXT node whose text, trimmed of surrounding whitespace, becomes a TEXT span over
 * the laid-out text, in the current text colour.
 */
open class TextViewTypeBase : ViewTraversal() {

    override fun getViewClass(): Class<*>? = TextView::class.java

    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getNodeType(view: View): ViewNodeType? = ViewNodeType.TEXT

    override fun collectNodes(view: View, result: MutableList<SemanticsSpan>) {
        super.collectNodes(view, result)
        if (view !is TextView) return
        val chars = view.text?.toString()?.toCharArray() ?: return
        val start = chars.indexOfFirstNonWhitespace(0, chars.size) ?: return
        val end = chars.size - chars.countTrailingWhitespace(0, chars.size)
        val layout = view.layout
        val left = view.totalPaddingLeft
        val top = view.totalPaddingTop
        val bounds = if (layout == null) {
            Rect(left, top, view.width - view.totalPaddingRight, view.height - view.totalPaddingBottom)
        } else {
            Rect(left, top, left + layout.width, top + layout.height)
        }
        val typeface = view.typeface ?: Typeface.DEFAULT
        result.add(
            SemanticsSpan(
                SemanticsSpan.SpanType.TEXT,
                BoundsResult(view.currentTextColor),
                typeface.weight,
                bounds,
                String(chars, start, end - start),
                null,
                typeface.isBold,
            )
        )
    }
}
