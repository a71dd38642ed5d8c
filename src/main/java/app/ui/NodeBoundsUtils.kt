package app.ui

import app.util.toHexColorString
import app.util.toJsonArray
import org.json.JSONObject
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan

/**
 * convertSpan leaves out the text key when the span has no text, because putOpt skips null values.
 * Neither clipBounds nor shadow is written.
 */
object NodeBoundsUtils {
    /**
     * A node is visible when its view is shown, not fully transparent and has an area.
     */
    fun isVisible(node: SemanticsNode): Boolean =
        node.isVisible && node.opacity > 0f && !node.bounds.isEmpty

    /**
     * The span's data form: type, colour as #AARRGGBB, weight, bounds as [left, top, right,
     * bottom], text and bold.
     */
    fun convertSpan(span: SemanticsSpan): JSONObject = JSONObject()
        .put("type", span.type.name)
        .put("color", span.colors.color.toHexColorString())
        .put("weight", span.weight)
        .put("bounds", span.bounds.run { listOf(left, top, right, bottom) }.toJsonArray { put(it) })
        .putOpt("text", span.text)
        .put("bold", span.isBold)
}
