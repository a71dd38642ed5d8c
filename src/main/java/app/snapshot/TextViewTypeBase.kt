package app.snapshot

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import k2.BoundsResult
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal
import kotlin.math.roundToInt

/**
 * TextViews: a TEXT node with a TEXT span for each laid-out line that holds text, trimmed of
 * surrounding whitespace and bounded by where that text is drawn, in the current text colour.
 */
open class TextViewTypeBase : ViewTraversal() {

    override fun getViewClass(): Class<*>? = TextView::class.java

    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getNodeType(view: View): ViewNodeType? = ViewNodeType.TEXT

    override fun collectNodes(view: View, result: MutableList<SemanticsSpan>) {
        // The base traversal's spans come first, then one span per text line.
        super.collectNodes(view, result)
        if (view !is TextView) return
        // Total padding includes compound drawables, so bounds start where the text is drawn.
        val left = view.totalPaddingLeft
        val top = view.totalPaddingTop
        val layout = view.layout
        // Before layout there is no per-line geometry, so one span covers the whole content box.
        if (layout == null) {
            val text = view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() } ?: return
            val bounds = Rect(left, top, view.width - view.totalPaddingRight, view.height - view.totalPaddingBottom)
            result.add(textSpan(view, text, bounds))
            return
        }
        val chars = layout.text.toString().toCharArray()
        for (line in 0 until layout.lineCount) {
            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)
            // A line that holds only whitespace gives no span.
            val first = chars.indexOfFirstNonWhitespace(lineStart, lineEnd - lineStart) ?: continue
            val end = lineEnd - chars.countTrailingWhitespace(lineStart, lineEnd - lineStart)
            // The offset after the text belongs to the next line when the line breaks inside a word.
            val from = layout.getPrimaryHorizontal(first)
            // At the very end of the text no next line can claim the offset, so measuring it is
            // safe.
            val to = if (end < lineEnd || end == chars.size) layout.getPrimaryHorizontal(end) else layout.getLineRight(line)
            val bounds = Rect(
                left + minOf(from, to).roundToInt(), top + layout.getLineTop(line),
                left + maxOf(from, to).roundToInt(), top + layout.getLineBottom(line),
            )
            // Example: a line "  hi " starting at 10 gives first 12 and end 14, so the text is
            // "hi".
            result.add(textSpan(view, String(chars, first, end - first), bounds))
        }
    }

    /**
     * A TEXT span of the trimmed text, in the view's current text colour and typeface.
     */
    private fun textSpan(view: TextView, text: String, bounds: Rect): SemanticsSpan {
        // A view with no typeface set draws in the default one.
        val typeface = view.typeface ?: Typeface.DEFAULT
        return SemanticsSpan(
            SemanticsSpan.SpanType.TEXT,
            BoundsResult(view.currentTextColor),
            typeface.weight,
            bounds,
            text,
            null,
            typeface.isBold,
        )
    }
}
