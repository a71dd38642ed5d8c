/*
 * Implements FileStore by passing each read and write, along with the SecretKey given at
 * construction, to CipherFiles.
 */
package app.crypto

import java.io.File
import javax.crypto.SecretKey

class EncryptedFileStore internal constructor(
    internal val secretKey: SecretKey,
) : FileStore {
    override fun write(file: File, bytes: ByteArray) =
        CipherFiles.write(file, bytes, secretKey)

    override fun read(file: File): ByteArray =
        CipherFiles.read(file, secretKey)
}
