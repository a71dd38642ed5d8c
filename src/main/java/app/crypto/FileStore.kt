/*
 * Contract for storing and loading a file's whole contents as one byte array.
 */
package app.crypto

import java.io.File

interface FileStore {
    fun write(file: File, bytes: ByteArray)

    fun read(file: File): ByteArray
}
