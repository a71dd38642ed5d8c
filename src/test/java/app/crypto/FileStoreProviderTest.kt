/*
 * Checks that FileStoreProvider chooses its store by whether an AndroidKeyStore provider is
 * registered: a PlainFileStore when none is, an EncryptedFileStore after
 * StandInKeyStoreProvider.install. Each test writes under the app's files directory and reads back
 * through a store created anew for the same name, so a read depends on the key behind that name,
 * not on the store instance.
 */
package app.crypto

import java.io.File
import java.security.Security
import keystore.StandInKeyStoreProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileStoreProviderTest {
    private val context = RuntimeEnvironment.getApplication()
    private val hello = "hello".toByteArray()

    /**
     * Reads both byte arrays as ISO-8859-1, which maps each byte to exactly one char, so any byte
     * sequence can be searched without decoding errors.
     */
    private fun File.contains(bytes: ByteArray) = String(readBytes(), Charsets.ISO_8859_1).contains(String(bytes, Charsets.ISO_8859_1))

    private fun roundTrip(store: FileStore, name: String) = File(context.filesDir, name).also {
        store.write(it, hello)
        assertArrayEquals(hello, store.read(it))
    }

    @Test
    fun encryptsWithAKeystoreKeyAndStoresPlainWithout() {
        // Without this, the plain case would depend on whether a keystore provider is already
        // registered.
        Security.removeProvider("AndroidKeyStore")
        val plain = FileStoreProvider.createFileStore(context, "prefs")
        assertTrue(plain is PlainFileStore)
        assertTrue(roundTrip(plain, "plain").contains(hello))

        StandInKeyStoreProvider.install()
        val encrypted = FileStoreProvider.createFileStore(context, "prefs")
        assertTrue(encrypted is EncryptedFileStore)
        val file = roundTrip(encrypted, "encrypted")
        // The file on disk must not hold the plaintext, yet a fresh store for the same name still
        // reads it back.
        assertFalse(file.contains(hello))
        assertArrayEquals(hello, FileStoreProvider.createFileStore(context, "prefs").read(file))
    }

    @Test
    fun refusesAnotherKeysFileAndATamperedOne() {
        StandInKeyStoreProvider.install()
        val file = File(context.filesDir, "secret")
        FileStoreProvider.createFileStore(context, "first").write(file, hello)
        val other = FileStoreProvider.createFileStore(context, "second")
        try {
            other.read(file)
            fail("read with another key")
        } catch (expected: Exception) {
        }
        val store = FileStoreProvider.createFileStore(context, "first")
        val bytes = file.readBytes()
        // Changing only the last byte must make the read throw rather than return altered data.
        bytes[bytes.lastIndex] = (bytes[bytes.lastIndex] + 1).toByte()
        file.writeBytes(bytes)
        try {
            store.read(file)
            fail("read a tampered file")
        } catch (expected: Exception) {
        }
    }
}
