package app.preferences

import app.util.submitSafely
import app.cache.PermanentCache
import app.concurrent.Guard
import logging.Logger
import app.storage.BooleanValue
import app.storage.IntValue
import app.storage.LongValue
import app.storage.FloatValue
import app.storage.StoredValue
import app.storage.StringMapValue
import app.storage.StringValue
import app.storage.deserializeAndFillMap
import app.storage.serialize
import org.json.JSONException
import app.concurrent.NamedThreadFactory
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * A [PreferenceEditor] implementation that automatically syncs the currently cached preferences to
 * persistent storage.
 *
 * @param permanentCache An implementation of a permanent key-value cache.
 */
class PreferenceStore(private val permanentCache: PermanentCache) : PreferenceEditor {

    /**
     * Guarded by synchronized(entries); all reads and writes of the map take that lock.
     */
    private val entries = hashMapOf<String, StoredValue>()

    private val readLock = Guard()

    private val writeLock = Guard()

    /**
     * One thread runs both the initial load and the delayed saves, so they never overlap each
     * other.
     */
    private val executor = ScheduledThreadPoolExecutor(1, NamedThreadFactory("Preferences"))

    @Volatile
    private var refreshFuture: ScheduledFuture<*>? = null

    init {
        // Loading starts at construction, so every other method checks readLock in case the load
        // is still running.
        loadFromPermanentCache()
    }

    /**
     * Adds the given [value] to [entries] under the given [key] and schedules a save. Checks for
     * the [readLock].
     *
     * @param key [String] that represents the key of this entry.
     * @param value Instance of [StoredValue] that will be added as the entry.
     * @return The current instance of [PreferenceStore].
     */
    private fun putEntry(key: String, value: StoredValue): PreferenceStore {
        // Waits out or rejects use while the initial load holds readLock, so puts cannot be
        // overwritten by loaded data.
        readLock.check()

        synchronized(entries) { entries[key] = value }
        scheduleSave()
        return this
    }

    /**
     * Schedules a preference save, which will run in 500 milliseconds.
     */
    private fun scheduleSave() {
        writeLock.check()

        synchronized(executor) {
            // A save is only scheduled when none is pending, so a burst of writes within 500 ms
            // collapses into one save that serializes the latest entries.
            if (refreshFuture == null || refreshFuture!!.isDone) {
                // 500 ms is the delay between the first unsaved change and the write.
                refreshFuture = executor.schedule(::saveToPermanentCache, 500, TimeUnit.MILLISECONDS)
            }
        }
    }

    /**
     * Reads the currently cached data from [permanentCache].
     */
    private fun loadFromPermanentCache() {
        readLock.enter()

        // The load runs on the single-thread executor, so any save scheduled later queues behind
        // it and never writes before the stored data is read.
        executor.submitSafely {
            try {
                val jsonString = permanentCache.read()?.toString(Charsets.UTF_8)

                // A missing or empty stored value leaves the map empty rather than failing the JSON
                // parse.
                if (jsonString != null && jsonString.isNotEmpty()) {
                    synchronized(entries) {
                        try {
                            deserializeAndFillMap(jsonString, entries)
                        } catch (exception: JSONException) {
                            // On malformed stored JSON the current entries are written back
                            // right away, replacing the unreadable data with whatever the map held
                            // after the failed parse.
                            flush()
                            Logger.warn(32768L, "Preferences") {
                                "deserializeAndFillMap(): Failed to deserialize a String due to " +
                                        "${exception.message}!"
                            }
                        }
                    }
                }
            } finally {
                // Exiting here, after the map is filled or the read failed, keeps readLock held
                // for the whole load; the checks in other methods rely on the load having finished
                // first.
                readLock.exit()
            }
        }
    }

    /**
     * Saves the current entries to the permanent cache.
     */
    private fun saveToPermanentCache() {
        readLock.check()
        // From here on this save is no longer pending: a change made while it runs schedules
        // another save instead of waiting on one that has already serialized the entries.
        synchronized(executor) { refreshFuture = null }

        // Entries are serialized under the map lock before writing, so the slow storage write
        // never holds the lock that getters and puts need. Serializing and writing together under
        // the writeLock monitor keeps a save and a flush from overwriting a newer snapshot.
        synchronized(writeLock) {
            val jsonString = synchronized(entries) { serialize(entries) }
            // writeLock is held during the storage write so that scheduleSave can check against a
            // write in progress; flush waits on the monitor instead.
            writeLock.enter()
            try {
                permanentCache.write(jsonString.toByteArray(Charsets.UTF_8))
            } finally {
                writeLock.exit()
            }
        }
    }

    /**
     * Flushes the entries to persistent cache immediately.
     */
    override fun flush() {
        readLock.check()

        synchronized(executor) {
            // A pending save is cancelled, since this flush writes the same or newer data; the
            // scheduled future is then cleared so the next change can schedule again.
            refreshFuture?.cancel(true)
            refreshFuture = null
        }

        synchronized(writeLock) {
            val jsonString = synchronized(entries) { serialize(entries) }
            permanentCache.write(jsonString.toByteArray(Charsets.UTF_8))
        }
    }

    override fun getBoolean(key: String): Boolean? {
        readLock.check()

        return synchronized(entries) { entries[key] }?.let { entry ->
            val value = when (entry) {
                is StringValue -> entry.value
                is IntValue -> entry.value
                is LongValue -> entry.value
                is FloatValue -> entry.value
                is BooleanValue -> entry.value
                is StringMapValue -> entry.value
            }
            // A key stored as another type throws instead of returning null; null only means the
            // key is absent.
            value as? Boolean ?: throw IllegalArgumentException(
                "Expected a value of type ${Boolean::class}, but got ${value::class}!"
            )
        }
    }

    override fun getInteger(key: String): Int? {
        readLock.check()

        return synchronized(entries) { entries[key] }?.let { entry ->
            val value = when (entry) {
                is StringValue -> entry.value
                is IntValue -> entry.value
                is LongValue -> entry.value
                is FloatValue -> entry.value
                is BooleanValue -> entry.value
                is StringMapValue -> entry.value
            }
            value as? Int ?: throw IllegalArgumentException(
                "Expected a value of type ${Int::class}, but got ${value::class}!"
            )
        }
    }

    override fun getLong(key: String): Long? {
        readLock.check()

        return synchronized(entries) { entries[key] }?.let { entry ->
            val value = when (entry) {
                is StringValue -> entry.value
                is IntValue -> entry.value
                is LongValue -> entry.value
                is FloatValue -> entry.value
                is BooleanValue -> entry.value
                is StringMapValue -> entry.value
            }
            value as? Long ?: throw IllegalArgumentException(
                "Expected a value of type ${Long::class}, but got ${value::class}!"
            )
        }
    }

    override fun getString(key: String): String? {
        readLock.check()

        return synchronized(entries) { entries[key] }?.let { entry ->
            val value = when (entry) {
                is StringValue -> entry.value
                is IntValue -> entry.value
                is LongValue -> entry.value
                is FloatValue -> entry.value
                is BooleanValue -> entry.value
                is StringMapValue -> entry.value
            }
            value as? String ?: throw IllegalArgumentException(
                "Expected a value of type ${String::class}, but got ${value::class}!"
            )
        }
    }

    override fun getStringMap(key: String): Map<String, String>? {
        readLock.check()

        return synchronized(entries) { entries[key] }?.let { entry ->
            val value = when (entry) {
                is StringValue -> entry.value
                is IntValue -> entry.value
                is LongValue -> entry.value
                is FloatValue -> entry.value
                is BooleanValue -> entry.value
                is StringMapValue -> entry.value
            }
            // The cast to Map<String, String> is unchecked at runtime, so only the outer Map type
            // is verified.
            value as? Map<String, String> ?: throw IllegalArgumentException(
                "Expected a value of type ${Map::class}, but got ${value::class}!"
            )
        }
    }

    override fun putBoolean(key: String, boolean: Boolean): PreferenceEditor =
        putEntry(key, BooleanValue(boolean))

    override fun putInteger(key: String, integer: Int): PreferenceEditor =
        putEntry(key, IntValue(integer))

    override fun putLong(key: String, long: Long): PreferenceEditor =
        putEntry(key, LongValue(long))

    override fun putString(key: String, value: String): PreferenceEditor =
        putEntry(key, StringValue(value))

    override fun putStringMap(key: String, value: Map<String, String>): PreferenceEditor =
        putEntry(key, StringMapValue(value))

    override fun remove(key: String): PreferenceEditor {
        readLock.check()

        // Removing a missing key still schedules a save.
        synchronized(entries) { entries.remove(key) }
        scheduleSave()
        return this
    }
}
