/*
 * Tests Logger, a shared object whose listeners, mask and minimum level persist across tests.
 * Listeners are held by WeakReference, so the test keeps its listener in a field. The @After hook
 * clears the listener list so one test's listener does not see the next test's output. The first
 * test restores minLevel to VERBOSE at its end for the same reason. The last test checks that the
 * safe executor helpers log each task failure through Logger at ERROR with the tag "Report".
 */
package logging

import android.util.Log
import app.util.invokeAllSafely
import app.util.scheduleSafely
import app.util.scheduleWithFixedDelaySafely
import app.util.submitSafely
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import loglevel.LogLevel
import loglistener.LogListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LoggerTest {
    /**
     * Lines may be added from the executor's thread while the test thread reads them.
     */
    private val lines = java.util.concurrent.CopyOnWriteArrayList<String>()
    private val listener = object : LogListener {
        override fun onLog(mask: Long, level: LogLevel, tag: String, message: String) {
            lines.add("$level $tag $message")
        }
    }
    private val mask = Logger.mask

    @After
    fun removeListeners() = Logger.listeners.clear()

    @Test
    fun passesMaskedLevelledLinesToListeners() {
        Logger.listeners.add(WeakReference(listener))
        // At INFO the debug line is dropped, and a warn with bit 1 added to the mask is filtered
        // out.
        Logger.minLevel = Log.INFO
        Logger.info(mask, "Tag") { "shown" }
        Logger.debug(mask, "Tag") { "below the level" }
        Logger.warn(mask or 1L, "Tag") { "masked out" }
        // Listeners get only the public message. With no public part, as in infoPublic below, they
        // get nothing.
        Logger.errorPublic(mask, "Tag", { "private" }, { "public" })
        Logger.infoPublic(mask, "Tag", { "private only" })
        // Restored because minLevel is shared by every test.
        Logger.minLevel = Log.VERBOSE
        assertEquals(listOf("INFO Tag shown", "ERROR Tag public"), lines)
    }

    @Test
    fun printsToLogcatInPiecesWithoutAListener() {
        Logger.info(mask, "Tag") { "a".repeat(4500) }
        val pieces = ShadowLog.getLogsForTag("SR_Tag").map { it.msg.length }
        // With no listener the line goes to logcat under the prefix "SR_", cut into pieces of 4000
        // characters: 4500 becomes 4000 and 500.
        assertEquals(listOf(4000, 500), pieces)
    }

    @Test
    fun safeExecutorsReportFailuresAndKeepWorking() {
        Logger.listeners.add(WeakReference(listener))
        val executor = Executors.newScheduledThreadPool(1)
        executor.submitSafely { throw IllegalStateException("submitted") }.get()
        // The pool still takes new work after a submitted task threw.
        assertEquals(7, executor.submit<Int> { 7 }.get())
        executor.scheduleSafely(0) { throw IllegalStateException("scheduled") }.get()

        val runs = CountDownLatch(3)
        val periodic = executor.scheduleWithFixedDelaySafely(0, 1) {
            runs.countDown()
            // The second run throws, yet a third run follows. A plain scheduleWithFixedDelay would
            // stop repeating after the first exception.
            if (runs.count == 2L) throw IllegalStateException("periodic")
        }
        assertTrue(runs.await(5, TimeUnit.SECONDS))
        periodic.cancel(false)

        val futures = executor.invokeAllSafely(listOf(Callable { 1 }, Callable<Int> { throw IllegalStateException("invoked") }))
        assertEquals(1, futures[0].get())
        // The failure is logged, and the future still completes with the exception.
        assertThrows(ExecutionException::class.java) { futures[1].get() }
        executor.shutdown()

        // Each of the four failures is logged once.
        assertEquals(4, lines.count { it.startsWith("ERROR Report") })
        listOf("submitted", "scheduled", "periodic", "invoked").forEach { cause ->
            assertTrue(cause, lines.any { it.startsWith("ERROR Report") && it.contains("IllegalStateException: $cause") })
        }
    }
}
