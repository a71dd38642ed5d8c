package app.core

/**
 * Insertion-ordered, so iteration follows the order items were first added.
 */
typealias ItemSet<T> = LinkedHashSet<T>

object ItemTracker {
    /**
     * Told of each item that a diff finds added or removed.
     */
    interface DiffConsumer {
        fun added(item: Any?)

        fun removed(item: Any?)
    }
}
