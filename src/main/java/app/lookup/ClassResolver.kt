package app.lookup

import app.semantics.SemanticsModel.Tree.Nodes.Semantics.SemanticsNode

interface ClassResolver {

    /**
     * Returns null when the class maps to no ViewNodeType.
     */
    fun resolve(clazz: Class<*>): SemanticsNode.ViewNodeType?
}
