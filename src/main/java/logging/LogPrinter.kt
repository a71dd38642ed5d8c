/*
 * Writes messages to Android logcat under a prefixed tag, sending short messages in one call and
 * splitting long ones at newlines and 4000-character boundaries.
 */
package logging

import android.os.Build
import android.util.Log

class LogPrinter(
    private val defaultTag: String = "Acme",
    private val tagPrefix: String = "SR_",
) {

    fun printLog(priority: Int, mask: Long, tag: String?, message: String) {
        val logTag = if (tag == null) {
            defaultTag
        } else {
            (tagPrefix + tag).let {
                // Below API N, logcat rejects tags over 23 characters, so a 25-character tag keeps
                // "SR_" plus its first 20 characters.
                if (it.length > 23 && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    it.substring(0, 23)
                } else it
            }
        }

        // First case define normal message length.
        if (message.length < 4000) {
            // ASSERT priority is written at error level instead of through println.
            if (priority == Log.ASSERT) {
                Log.e(logTag, message)
            } else Log.println(priority, logTag, message)
            return
        }

        // Otherwise it's very long message
        // then split long messages in several lines
        var i = 0
        val max = message.length
        // Each pass handles one line, from i up to the next newline, or to the end if there is
        // none.
        while (i < max) {
            var newline = message.indexOf('\n', i)
            newline = if (newline != -1) newline else max
            do {
                // A 9000-character line with no newline prints as 4000, 4000 and 1000 characters.
                val end = Math.min(newline, i + 4000)
                val part = message.substring(i, end)
                if (priority == Log.ASSERT) {
                    Log.e(logTag, part)
                } else Log.println(priority, logTag, part)
                i = end
            } while (i < newline)
            // Steps past the newline so it is never printed.
            i++
        }
    }

    companion object
}
