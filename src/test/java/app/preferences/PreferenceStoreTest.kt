/*
 * Checks that PreferenceStore persists typed values through a PermanentCache and that a new store
 * over the same cache loads them again. The first test uses a file cache encrypted with a keystore
 * key. The second uses an in-memory cache whose bytes can be set to malformed JSON, or to null so
 * that read throws.
 */
package app.preferences

import app.cache.FilePermanentCache
import app.cache.PermanentCache
import app.crypto.FileStoreProvider
import java.io.File
import keystore.StandInKeyStoreProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferenceStoreTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun savesEveryTypeAndReadsItBackInANewStore() {
        StandInKeyStoreProvider.install()
        val cache = FilePermanentCache(File(context.filesDir, "prefs.json"), FileStoreProvider.createFileStore(context, "prefs"))
        PreferenceStore(cache)
            .putBoolean("on", true)
            .putInteger("count", 3)
            .putLong("time", 1700000000123L)
            .putString("name", "x")
            .putStringMap("map", mapOf("a" to "b"))
        Thread.sleep(1000) // the batched save runs 500 ms after the first change

        val loaded = PreferenceStore(cache)
        assertEquals(true, loaded.getBoolean("on"))
        assertEquals(3, loaded.getInteger("count"))
        assertEquals(1700000000123L, loaded.getLong("time"))
        assertEquals("x", loaded.getString("name"))
        assertEquals(mapOf("a" to "b"), loaded.getStringMap("map"))
        // Reading a key through a getter of another type throws IllegalArgumentException instead
        // of converting the value.
        assertThrows(IllegalArgumentException::class.java) { loaded.getInteger("name") }

        // flush writes the removal out without waiting for the batched save, so a new store sees
        // the key gone.
        loaded.remove("name").flush()
        assertNull(PreferenceStore(cache).getString("name"))
    }

    @Test(timeout = 9000)
    fun malformedStoredJsonLoadsEmptyAndIsWrittenBack() {
        val cache = object : PermanentCache {
            @Volatile var bytes: ByteArray? = "{not json".toByteArray()
            // Null bytes make read throw, and a store created over that cache must still load as
            // empty.
            override fun read() = bytes ?: error("unreadable")
            override fun write(bytes: ByteArray) {
                this.bytes = bytes
            }
        }
        val store = PreferenceStore(cache)
        assertNull(store.getString("name"))
        assertEquals("{}", String(cache.bytes!!))
        cache.bytes = null
        assertNull(PreferenceStore(cache).getString("name"))
    }
}
