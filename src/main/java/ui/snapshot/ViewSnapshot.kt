/*
 * Holds a captured view tree: a snapshot keeps a root node with the overall size, and each node
 * carries its bounds, optional type and state flags, drawn layers and nested children.
 */
package ui.snapshot

import android.graphics.Point
import android.graphics.Rect
import k2.BoundsResult

class ViewSnapshot(val root: Node, val width: Int, val height: Int) {

    /**
     * Every field except id, rect and typename may be null, so readers must handle an absent name,
     * type, flags, layers and children.
     */
    class Node(
        val id: String,
        val name: String?,
        val rect: Rect,
        val type: NodeType?,
        val typename: String,
        val visible: Boolean?,
        val origin: Point?,
        val opacity: Float?,
        val enabled: Boolean?,
        val primaryLayers: List<Layer>?,
        val secondaryLayers: List<Layer>?,
        val children: List<Node>?
    ) {
        enum class NodeType {
            TEXT, IMAGE, AREA, DIMMING, VISUAL_EFFECT, WEB_VIEW, MAP, TAP_BAR, POPOVER, DATE_PICKER, TIME_PICKER, PROGRESS, SPINNING_WHEEL, VIDEO, SURFACE, BUTTON, SPINNER, AD, CHIP
        }

        class Layer(
            val type: LayerType?,
            val colors: BoundsResult,
            val weight: Int,
            val rect: Rect,
            @Suppress("UNUSED_PARAMETER") mask: Appearance?,
            val bold: Boolean
        ) {
            // The appearance passed to the constructor is not kept; it always reads as null.
            val mask: Appearance?
                get() = null

            enum class LayerType {
                /**
                 * TEXT is the only layer kind, so a non-null layer type is always TEXT.
                 */
                TEXT
            }

            class Appearance {
                enum class ThemeMode { LIGHT, DARK }
            }
        }
    }
}
