/*
 * Null-tolerant MutableCollection helpers: a null element or list is skipped, anything else is
 * passed straight on.
 */
package app.util

fun <E> MutableCollection<E>.removeNonNull(element: E?) {
    element ?: return
    remove(element)
}

fun <E> MutableCollection<E>.addNonNull(element: E?) {
    element ?: return
    add(element)
}

fun <E> MutableCollection<E>.addAllNonNull(elements: List<E>?) {
    elements ?: return
    addAll(elements)
}
