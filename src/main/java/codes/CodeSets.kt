/*
 * Holds a fixed set of integer codes in a companion object.
 */
package codes

class CodeSets {
    companion object {
        private const val version = 1
        val codes = setOf(7,20)
    }
}
