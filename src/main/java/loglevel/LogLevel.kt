/*
 * Maps each android.util.Log priority to a named level; fromPriority finds one by priority and
 * throws when no entry matches.
 */
package loglevel

import android.util.Log

enum class LogLevel(val priority: Int) {
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), ASSERT(Log.ASSERT);

    companion object {
        /**
         * The level of an android.util.Log priority.
         */
        fun fromPriority(priority: Int): LogLevel = entries.first { it.priority == priority }
    }
}
