package app.snapshot

import sdk.core.capture.wireframe.model.SemanticsNode

/**
 * A test on one node; it returns true when the node matches.
 */
typealias NodePredicate = (SemanticsNode) -> Boolean
