package sdk.core.capture.wireframe.model

import android.graphics.Point
import android.graphics.Rect
import k2.BoundsResult

/**
 * One captured view: [identity] is the view's identity string, bounds are in window coordinates.
 * A data class, so a re-captured view that did not change compares equal.
 */
data class SemanticsNode(
    val identity: String,
    val name: String?,
    val bounds: Rect,
    val type: ViewNodeType?,
    val typeName: String,
    val isVisible: Boolean,
    val origin: Point?,
    val opacity: Float,
    val primarySpans: List<SemanticsSpan>?,
    val secondarySpans: List<SemanticsSpan>?,
    val children: MutableList<SemanticsNode>?,
    val viewTag: String?,
    val isTrustedTag: Boolean,
    val enabled: Boolean,
    val contentDescription: String?,
) {
    enum class ViewNodeType {
        TEXT, IMAGE, AREA, DIMMING, VISUAL_EFFECT, WEB_VIEW, MAP, TAP_BAR, POPOVER, DATE_PICKER,
        TIME_PICKER, PROGRESS, SPINNING_WHEEL, VIDEO, SURFACE, BUTTON, SPINNER, AD, CHIP
    }

    /**
     * One drawn shape of a node: its colour result, bounds and, for text, the text itself.
     * [clipBounds] is the clip the shape was drawn under, when one was set.
     */
    data class SemanticsSpan(
        val type: SpanType,
        val colors: BoundsResult,
        val weight: Int,
        val bounds: Rect,
        val text: String?,
        val shadow: Shadow?,
        val isBold: Boolean,
    ) {
        /**
         * Declared outside the constructor, so equals, hashCode and copy ignore it. Two spans that
         * differ only in clip compare equal.
         */
        var clipBounds: Rect? = null

        enum class SpanType { GENERAL, TEXT }

        /**
         * What the drawing paint adds to the shape: the theme of its shadow.
         */
        data class Shadow(val shadowTheme: ShadowTheme) {
            /**
             * The tests show a white shadow giving LIGHT and a red one DARK. A small radius or a
             * faint colour gives no theme.
             */
            enum class ShadowTheme { LIGHT, DARK }
        }
    }
}
