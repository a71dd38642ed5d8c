package app.concurrent

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes daemon threads named after [name], numbered from 1 after the first.
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    override fun newThread(runnable: Runnable): Thread {
        val number = count.incrementAndGet()
        return WorkerThread(runnable, if (number == 1) name else "$name-$number").apply { isDaemon = true }
    }

    /**
     * A thread of the library's own executors.
     */
    internal class WorkerThread(runnable: Runnable, name: String) : Thread(runnable, name)
}
