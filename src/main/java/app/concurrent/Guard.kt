package app.concurrent

/**
 * Holds other threads back while a piece of work is under way: [enter] when it starts (on any
 * thread), [exit] when it ends, [check] waits until no work is under way. The library's executor
 * threads pass [check] at once: they run their work in queue order already, and the work that
 * holds the guard may itself be what calls [check].
 */
class Guard {
    private val lock = Object()

    private var holds = 0

    fun enter() = synchronized(lock) { holds++ }

    fun exit() = synchronized(lock) {
        holds--
        lock.notifyAll()
    }

    fun check() {
        // Executor threads skip the wait, or work that holds the guard and then calls check would
        // wait on itself forever.
        if (Thread.currentThread() is NamedThreadFactory.WorkerThread) return
        synchronized(lock) {
            // The loop re-checks after each wake-up because another enter may come before this
            // thread runs.
            while (holds > 0) lock.wait()
        }
    }
}
