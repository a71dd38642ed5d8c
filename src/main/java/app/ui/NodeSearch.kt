/*
 * Searches semantics node trees by identity string. findNodeByIdentity does a depth-first,
 * pre-order search and returns the first match. containsIdentity instead records the chain of
 * nodes leading to the match into a list the caller owns, backtracking out of branches with no
 * match. The collectMatching overloads append those chains for one node or for every root's
 * children in a frame. The frame-level findNodeForView compares only root identities.
 */
package app.ui

import android.view.View
import app.semantics.SemanticsFrame
import sdk.core.capture.wireframe.model.SemanticsNode
import app.semantics.SemanticsRoot
import app.util.identityString

internal fun findNodeByIdentity(nodes: List<SemanticsNode>, identity: String): SemanticsNode? {
    nodes.fastForEach {
        if (it.identity == identity) return it
        val node = it.children?.let { children -> findNodeByIdentity(children, identity) }
        if (node != null) return node
    }
    return null
}

internal fun containsIdentity(
    identity: String,
    nodes: List<SemanticsNode>,
    result: MutableList<SemanticsNode>,
): Boolean {
    nodes.fastForEach {
        if (identity == it.identity) {
            result.add(it)
            return true
        }
        it.children?.let { children ->
            result.add(it)
            if (containsIdentity(identity, children, result)) {
                return true
            }
            // Removes the node added above when its subtree has no match, so result holds only the
            // chain to a hit; childless nodes that don't match are never added.
            result.removeLast()
        }
    }
    return false
}

fun SemanticsRoot.findNodeForView(view: View): SemanticsNode? =
    children?.let { findNodeByIdentity(it, view.identityString) }

fun SemanticsNode.collectMatching(identity: String, result: MutableList<SemanticsNode>): MutableList<SemanticsNode> {
    return when (identity) {
        this.identity -> result.apply { add(this@collectMatching) }
        else -> result.also {
            children?.let { containsIdentity(identity, it, result) }
        }
    }
}

fun SemanticsFrame.collectMatching(
    identity: String,
    result: MutableList<SemanticsNode>,
): MutableList<SemanticsNode> {

    // This does not stop at the first hit: chains from every matching subtree accumulate in
    // result.
    layers.forEach {
        it.nodes.forEach { root ->
            root.children?.forEach { node ->
                node.collectMatching(identity, result)
            }
        }
    }

    return result
}

fun SemanticsFrame.findNodeForView(view: View): SemanticsRoot? {

    val viewIdentity = view.identityString

    layers.fastForEach {
        it.nodes.fastForEach { root ->
            if (root.identity == viewIdentity) {
                return root
            }
        }
    }

    return null
}
