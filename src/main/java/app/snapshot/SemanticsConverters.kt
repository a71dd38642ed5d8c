/*
 * Converts snapshot nodes and layers into SemanticsNode and SemanticsSpan values, recursing
 * through the child tree. Missing values get defaults: visible and enabled become false, and
 * opacity becomes 1f. Each node's viewTag is its parent's id, a slash, then its own id, so the tag
 * carries only one level of ancestry.
 */
package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode as ViewNodeInfo
import sdk.core.capture.wireframe.model.SemanticsNode.SemanticsSpan
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType.*
import ui.snapshot.ViewSnapshot
import ui.snapshot.ViewSnapshot.Node.Layer
import ui.snapshot.ViewSnapshot.Node.Layer.LayerType
import ui.snapshot.ViewSnapshot.Node.NodeType

/**
 * The functions in this file convert between external and internal types.
 */

fun Layer.toSpan() = SemanticsSpan(
    type = type?.let {
        // TEXT is the only layer type, so this when is exhaustive. A null type skips it and falls
        // back to GENERAL.
        when (it) {
            LayerType.TEXT -> SemanticsSpan.SpanType.TEXT
        }
    } ?: SemanticsSpan.SpanType.GENERAL,
    colors = this.colors,
    weight = this.weight,
    bounds = this.rect,
    null,
    null,
    isBold = this.bold,
)

/**
 * The root starts with an empty prefix. For a root "r" with child "c" and grandchild "g", the tags
 * are "/r", "r/c" and "c/g".
 */
fun ViewSnapshot.Node.toNode(): ViewNodeInfo = this.toNodeWithPrefix("")

/**
 * Builds the tree recursively; each child tag is its parent's id plus its own id.
 */
private fun ViewSnapshot.Node.toNodeWithPrefix(parentIdPrefix: String): ViewNodeInfo =
    ViewNodeInfo(
        identity = this.id,
        name = this.name,
        bounds = this.rect,
        type = this.type?.let {
            // Each NodeType maps to the ViewNodeType of the same name, and a null type stays null.
            when (it) {
                NodeType.TEXT -> TEXT
                NodeType.IMAGE -> IMAGE
                NodeType.AREA -> AREA
                NodeType.DIMMING -> DIMMING
                NodeType.VISUAL_EFFECT -> VISUAL_EFFECT
                NodeType.WEB_VIEW -> WEB_VIEW
                NodeType.MAP -> MAP
                NodeType.TAP_BAR -> TAP_BAR
                NodeType.POPOVER -> POPOVER
                NodeType.DATE_PICKER -> DATE_PICKER
                NodeType.TIME_PICKER -> TIME_PICKER
                NodeType.PROGRESS -> PROGRESS
                NodeType.SPINNING_WHEEL -> SPINNING_WHEEL
                NodeType.VIDEO -> VIDEO
                NodeType.SURFACE -> SURFACE
                NodeType.BUTTON -> BUTTON
                NodeType.SPINNER -> SPINNER
                NodeType.AD -> AD
                NodeType.CHIP -> CHIP
            }
        },
        typeName = this.typename,
        isVisible = this.visible ?: false,
        origin = this.origin,
        opacity = this.opacity ?: 1f,
        primarySpans = this.primaryLayers?.map { it.toSpan() },
        secondarySpans = this.secondaryLayers?.map { it.toSpan() },
        children = this.children?.map {
            // Children receive this node's identity (its id), not the prefix passed in, so tags
            // reflect only the direct parent.
            it.toNodeWithPrefix(parentIdPrefix = this.id)
        } as? MutableList<ViewNodeInfo>,
        viewTag = "$parentIdPrefix/${this.id}",
        isTrustedTag = true,
        enabled = this.enabled ?: false,
        null,
    )
