/*
 * Declares a lookup from a Java class to a semantics node view type, or null.
 */
package app.lookup

import sdk.core.capture.wireframe.model.SemanticsNode

interface ClassResolver {

    /**
     * The return type allows null, so callers must handle that case.
     */
    fun resolve(clazz: Class<*>): SemanticsNode.ViewNodeType?
}
