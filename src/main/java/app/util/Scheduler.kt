/*
 * Schedules work on a ScheduledExecutorService so that a failure is wrapped with the running
 * thread's name and passed to report as a throwing lambda, instead of escaping into the executor;
 * delays are in milliseconds.
 */
package app.util

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import app.core.report

fun ScheduledExecutorService.scheduleSafely(delay: Long, action: () -> Unit): ScheduledFuture<*> {
    val safeAction = {
        try {
            // Only Exception is caught here, so an Error thrown by action is not reported.
            action()
        } catch (error: Exception) {
            val e = Exception("Exception catch in '" + Thread.currentThread().name + "' thread", error)
            report { throw e }
        }
    }
    return schedule(safeAction, delay, TimeUnit.MILLISECONDS)
}

fun <T>ScheduledExecutorService.scheduleWithFixedDelaySafely(
    initialDelay: Long, delay: Long, block: () -> T): ScheduledFuture<*> {
    // A failure is reported and does not cancel the following runs
    val safeBlock = {
        try {
            block()
            // Discards block's result so each run yields Unit.
            Unit
        } catch (error: Throwable) {
            val e = Exception("Exception catch in '" + Thread.currentThread().name + "' thread", error)
            report { throw e }
        }
    }
    return scheduleWithFixedDelay(safeBlock, initialDelay, delay, TimeUnit.MILLISECONDS)
}
