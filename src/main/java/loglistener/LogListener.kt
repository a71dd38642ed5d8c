package loglistener

import loglevel.LogLevel

/**
 * Takes the log lines that Logger lets through, in place of logcat.
 */
interface LogListener {
    /**
     * Called once for each log line let through, with its tag and message.
     */
    fun onLog(mask: Long, level: LogLevel, tag: String, message: String)
}
