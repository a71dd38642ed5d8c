package app.crypto

import java.io.File

/**
 * Whole files, unencrypted; a write replaces any earlier content.
 */
internal object PlainFiles {
    fun write(file: File, bytes: ByteArray) = file.writeBytes(bytes)

    fun read(file: File): ByteArray = file.readBytes()
}
