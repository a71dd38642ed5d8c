package app.cache

import app.crypto.FileStore
import java.io.File

/**
 * Keeps the bytes in one file, written and read through [fileStore], so they can be encrypted.
 */
class FilePermanentCache(private val file: File, private val fileStore: FileStore) : PermanentCache {
    /**
     * A missing file reads as null, the interface's nothing-written-yet case.
     */
    override fun read(): ByteArray? = if (file.exists()) fileStore.read(file) else null

    override fun write(bytes: ByteArray) {
        // Creates any missing directories first; a file with no parent skips this.
        file.parentFile?.mkdirs()
        fileStore.write(file, bytes)
    }
}
