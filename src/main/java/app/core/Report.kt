package app.core

import logging.Logger

/**
 * Runs the block; what it throws is logged as an error instead of reaching the caller.
 */
fun report(block: () -> Any?) {
    try {
        block()
    } catch (error: Throwable) {
        // Throwable is caught, so errors as well as exceptions are logged and swallowed.
        Logger.error(Logger.mask, "Report") { error.stackTraceToString() }
    }
}
