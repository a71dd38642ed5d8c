package app.concurrent

import java.util.concurrent.ThreadFactory

/**
 * Makes daemon threads that carry the given name.
 */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    /**
     * Daemon threads do not keep the process alive; the WorkerThread type is what Guard looks for.
     */
    override fun newThread(runnable: Runnable): Thread = WorkerThread(runnable, name).apply { isDaemon = true }

    /**
     * A thread of the library's own executors.
     */
    internal class WorkerThread(runnable: Runnable, name: String) : Thread(runnable, name)
}
