package app.ui

/**
 * Index-based forEach that makes no iterator; inline, so the action may return from its caller.
 */
internal inline fun <T> List<T>.fastForEach(action: (T) -> Unit) {
    // indices is fixed when the loop starts, so removing elements during the loop throws
    // IndexOutOfBoundsException.
    for (index in indices) action(this[index])
}
