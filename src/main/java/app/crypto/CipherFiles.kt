package app.crypto

import java.io.File
import java.nio.ByteBuffer
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Files encrypted with AES-GCM: the IV's length, the IV, then the ciphertext with its tag. A file
 * written with another key, or changed since, fails to read with an exception.
 */
internal object CipherFiles {
    private const val TRANSFORMATION = "AES/GCM/NoPadding"
    private const val TAG_BITS = 128

    fun write(file: File, bytes: ByteArray, key: SecretKey) {
        // The cipher picks the IV: keystore keys refuse one given by the caller.
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key) }
        val encrypted = cipher.doFinal(bytes)
        val iv = cipher.iv
        // Example: a 12-byte IV and 20 bytes of plaintext give 1 + 12 + (20 + 16 tag) = 49 bytes.
        PlainFiles.write(
            file,
            ByteBuffer.allocate(1 + iv.size + encrypted.size)
                .put(iv.size.toByte()).put(iv).put(encrypted).array()
        )
    }

    fun read(file: File, key: SecretKey): ByteArray {
        val buffer = ByteBuffer.wrap(PlainFiles.read(file))
        // One length byte comes before the IV; all bytes after the IV are ciphertext plus tag.
        val iv = ByteArray(buffer.get().toInt()).also { buffer.get(it) }
        val encrypted = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The tag length must equal the one used when encrypting, or decryption fails.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        return cipher.doFinal(encrypted)
    }
}
