/*
 * Adds ProgressBar spans to the ones the base traversal collects. An indeterminate bar gives one
 * span from its indeterminate drawable, while a determinate bar's progress drawable is recorded,
 * clipped and, for one layout direction, mirrored. In both cases the spans are shifted by the
 * padding, and node type and leaf status follow the same split.
 */
package app.snapshot

import android.view.View
import android.widget.ProgressBar
import app.ui.layoutDirectionCompat
import sdk.core.capture.wireframe.model.SemanticsNode
import sdk.core.capture.wireframe.model.SemanticsNode.ViewNodeType
import traversal.ViewTraversal
import traversal.ViewTraversal.TraversalAction

open class ProgressBarTraverser : ViewTraversal() {

    private val progressBarClass: Class<*> = ProgressBar::class.java
    private val canvasRecorder = NodeRecordingCanvas()

    override fun getTraversalMode(view: View): TraversalAction = TraversalAction.TRAVERSE

    override fun getViewClass(): Class<*> = progressBarClass

    override fun collectNodes(
        view: View,
        result: MutableList<SemanticsNode.SemanticsSpan>
    ) {
        super.collectNodes(view, result)
        if (view !is ProgressBar) return
        if (view.isIndeterminate) {
            val drawable = view.indeterminateDrawable ?: return
            val span = DrawableBounds.createDefaultNode(drawable) ?: return
            // Drawables are laid out inside the padding, so the span is moved by it into view
            // coordinates.
            span.bounds.offset(view.paddingLeft, view.paddingTop)
            result.add(span)
        } else {
            val drawable = view.progressDrawable ?: return
            val count = canvasRecorder.save()
            val bounds = drawable.bounds
            // mirror the drawable within its own bounds for the reversed layout direction
            if (view.layoutDirectionCompat == 2) {
                // With bounds 10..110, translating by 120 and then scaling x by -1 maps x to 120 -
                // x, so 10 and 110 swap and the drawable stays inside its bounds.
                canvasRecorder.translate((bounds.left + bounds.right).toFloat(), 0f)
                canvasRecorder.scale(-1f, 1f)
            }
            canvasRecorder.clipRect(bounds)
            drawable.draw(canvasRecorder)
            canvasRecorder.restoreToCount(count)
            canvasRecorder.nodes().forEach { span ->
                span.bounds.offset(view.paddingLeft, view.paddingTop)
                result.add(span)
            }
            // The list is cleared so the shared recorder starts empty on the next call.
            canvasRecorder.nodes().clear()
        }
    }

    override fun getNodeType(view: View): ViewNodeType {
        return if (view is ProgressBar && view.isIndeterminate) {
            ViewNodeType.SPINNING_WHEEL
        } else {
            ViewNodeType.PROGRESS
        }
    }

    override fun isLeaf(view: View): Boolean {
        if (!super.isLeaf(view)) {
            return false
        }
        // A view is a leaf only if every drawable it has is static; a missing drawable counts as
        // static, and views that are not ProgressBars are never leaves.
        return (view as? ProgressBar)?.let { progressBar ->
            progressBar.indeterminateDrawable?.let(DrawableBounds::isStatic) ?: true &&
                progressBar.progressDrawable?.let(DrawableBounds::isStatic) ?: true
        } ?: false
    }
}
