/*
 * Implements FileStore without encryption by passing reads and writes straight to PlainFiles.
 */
package app.crypto

import java.io.File

class PlainFileStore internal constructor() : FileStore {
    override fun write(file: File, bytes: ByteArray) = PlainFiles.write(file, bytes)

    override fun read(file: File): ByteArray = PlainFiles.read(file)
}
