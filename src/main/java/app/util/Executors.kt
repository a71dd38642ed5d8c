package app.util

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import app.core.report

// Reports the failure with the thread name, then rethrows it to the caller
@Throws(Throwable::class)
fun callSafely(callable: Callable<*>): Any? {
    try {
        return callable.call()
    } catch (error: Throwable) {
        // The original error becomes the cause, so the report keeps its stack trace plus the
        // failing thread's name.
        val e = Exception("Exception catch in '" + Thread.currentThread().name + "' thread", error)
        report(RethrowTask(e))
        // Rethrowing the original keeps the future failing with the caller's own exception type.
        throw error
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> ExecutorService.invokeAllSafely(tasks: Collection<Callable<T>>): List<Future<T>> {
    val safeTasks = ArrayList<Callable<Any?>>(tasks.size)
    for (callable in tasks) {
        safeTasks.add { callSafely(callable) }
    }
    // Each wrapper returns exactly what its callable returned, so the futures can be cast back to
    // T.
    return invokeAll(safeTasks) as List<Future<T>>
}

fun ExecutorService.submitSafely(block: () -> Unit): Future<*> {
    // Failures are reported instead of being kept silently in the future
    val safeBlock = {
        try {
            block()
        } catch (error: Throwable) {
            val e = Exception("Exception catch in '" + Thread.currentThread().name + "' thread", error)
            // The block's exception is swallowed here, so the returned future always completes
            // normally.
            report { throw e }
        }
    }
    return submit(safeBlock)
}
