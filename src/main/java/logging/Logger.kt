/*
 * Filters log calls by level and category mask, and builds the message text only when a call
 * passes. Passing text goes to registered listeners or, when none is alive, to a LogPrinter.
 * Public variants emit only their separate public message. The mask and minLevel fields are shared
 * mutable state that every call reads.
 */
package logging

import android.util.Log
import loglevel.LogLevel
import loglistener.LogListener
import java.lang.ref.WeakReference

object Logger {
    /**
     * A call passes only when every bit of its own mask is also set here.
     */
    var mask = 134217728L

    /**
     * Calls below this Android priority are dropped.
     */
    var minLevel = Log.VERBOSE

    val logBuffer = arrayListOf<Any>()
    /**
     * Listeners are held weakly, so one that is garbage collected stops receiving messages without
     * unregistering.
     */
    val listeners = mutableListOf<WeakReference<LogListener>>()

    private val defaultLogger by lazy { LogPrinter() }

    fun debug(mask: Long, tag: String, message: () -> String) {
        log(mask,false, Log.DEBUG, tag, message)
    }

    fun debugPublic(mask: Long, tag: String, message: () -> String, publicMessage: (() -> String)? = null) {
        log(mask,true, Log.DEBUG, tag, message, publicMessage)
    }

    fun error(mask: Long, tag: String, message: () -> String) {
        log(mask,false, Log.ERROR, tag, message)
    }

    fun errorPublic(mask: Long, tag: String, message: () -> String, publicMessage: (() -> String)? = null) {
        log(mask,true, Log.ERROR, tag, message, publicMessage)
    }

    fun info(mask: Long, tag: String, message: () -> String) {
        log(mask,false, Log.INFO, tag, message)
    }

    fun infoPublic(mask: Long, tag: String, message: () -> String, publicMessage: (() -> String)? = null) {
        log(mask,true, Log.INFO, tag, message, publicMessage)
    }

    fun verbose(mask: Long, tag: String, message: () -> String) {
        log(mask,false, Log.VERBOSE, tag, message)
    }

    fun verbosePublic(mask: Long, tag: String, message: () -> String, publicMessage: (() -> String)? = null) {
        log(mask,true, Log.VERBOSE, tag, message, publicMessage)
    }

    fun warn(mask: Long, tag: String, message: () -> String) {
        log(mask,false, Log.WARN, tag, message)
    }

    enum class LogAccess { ALLOWED, ONLY_PUBLIC_MESSAGE, NOT_ALLOWED }
    /**
     * The message lambdas run only after filtering, so calls that are filtered out never pay for
     * building their text.
     */
    private fun log(mask: Long, isPublic: Boolean, level: Int, tag: String, message: () -> String, publicMessage: (() -> String)? = null) {
        // A call with mask 0 passes the mask test for any Logger.mask, since 0 and anything is 0.
        val logAccess = if (
            level >= minLevel &&
            mask and Logger.mask == mask
        ) {
            if (isPublic) LogAccess.ONLY_PUBLIC_MESSAGE else LogAccess.ALLOWED
        } else LogAccess.NOT_ALLOWED
        
        val messageText = when (logAccess) {
            LogAccess.ALLOWED -> message()
            // A public call without publicMessage gives null here and returns without logging.
            LogAccess.ONLY_PUBLIC_MESSAGE -> publicMessage?.invoke()
            LogAccess.NOT_ALLOWED -> null
        }?: return

        // Live listeners take over; otherwise fall back to logcat
        if( listeners.any{ it.get() != null } ) {
            listeners.forEach {
                // Cleared references are skipped, and the priority is converted to a LogLevel for
                // listeners.
                it.get()?.onLog(mask, LogLevel.fromPriority(level), tag, messageText)
            }
        } else {
            defaultLogger.printLog(level, mask, tag, messageText)
        }
    }

}
