package app.snapshot

import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import app.util.addNonNull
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
        super.collectNodes(view, result)
        if (view !is TextView) return
        val left = view.totalPaddingLeft
        val top = view.totalPaddingTop
        val layout = view.layout
        if (layout == null) {
            val chars = view.text?.toString()?.toCharArray() ?: return
            val bounds = Rect(left, top, view.width - view.totalPaddingRight, view.height - view.totalPaddingBottom)
            result.addNonNull(textSpan(view, chars, 0, chars.size, bounds))
            return
        }
        val chars = layout.text.toString().toCharArray()
        for (line in 0 until layout.lineCount) {
            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)
            val first = chars.indexOfFirstNonWhitespace(lineStart, lineEnd - lineStart) ?: continue
            val end = lineEnd - chars.countTrailingWhitespace(lineStart, lineEnd - lineStart)
            // The offset after the text belongs to the next line when the line breaks inside a word.
            val from = layout.getPrimaryHorizontal(first)
            val to = if (end < lineEnd || end == chars.size) layout.getPrimaryHorizontal(end) else layout.getLineRight(line)
            val bounds = Rect(
                left + minOf(from, to).roundToInt(), top + layout.getLineTop(line),
                left + maxOf(from, to).roundToInt(), top + layout.getLineBottom(line),
            )
            result.addNonNull(textSpan(view, chars, first, end - first, bounds))
        }
    }

    /**
     * A TEXT span of the chars in the region, trimmed; null when they are all whitespace.
     */
    private fun textSpan(view: TextView, chars: CharArray, offset: Int, length: Int, bounds: Rect): SemanticsSpan? {
        val start = chars.indexOfFirstNonWhitespace(offset, length) ?: return null
        val end = offset + length - chars.countTrailingWhitespace(offset, length)
        val typeface = view.typeface ?: Typeface.DEFAULT
        return SemanticsSpan(
            SemanticsSpan.SpanType.TEXT,
            BoundsResult(view.currentTextColor),
            typeface.weight,
            bounds,
            String(chars, start, end - start),
            null,
            typeface.isBold,
        )
    }
}
