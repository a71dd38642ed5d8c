/*
 * Edits a node tree in place. One pass prunes every descendant that a predicate matches, and the
 * other swaps in a replacement for the first node with a given identity.
 */
package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode

object NodeTreeUtils {

    fun removeNodesMatching(node: SemanticsNode, predicate: NodePredicate) {
        val children = node.children
        var i = 0
        while (children != null && i < children.size) {
            val child = children[i]
            if (predicate(child)) {
                // The index stays put after a removal because the next sibling shifts into slot i;
                // a removed node's subtree is not visited.
                children.removeAt(i)
                continue
            }
            removeNodesMatching(child, predicate)
            i++
        }
    }

    fun replaceNodeById(
        node: SemanticsNode,
        targetId: String,
        replacement: SemanticsNode
    ): Boolean {
        val children = node.children ?: return false
        for (i in children.indices) {
            val child = children[i]
            if (child.identity == targetId) {
                children[i] = replacement
                return true
            }
            if (replaceNodeById(child, targetId, replacement)) return true
        }
        return false
    }
}
