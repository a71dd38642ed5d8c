package app.crypto

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.UnrecoverableKeyException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * Loads the AES key kept under [alias] in the Android keystore, making it on first use.
 */
internal class KeyLoader(context: Context, private val alias: String) {

    /**
     * Null when the device has no keystore or it cannot make the key;
     * [UnrecoverableKeyException] when the stored key cannot be read.
     */
    fun loadSecretKey(): SecretKey? {
        val keyStore = try {
            // The Android keystore opens with load(null), since it reads no stream.
            KeyStore.getInstance(KEYSTORE).apply { load(null) }
        } catch (exception: GeneralSecurityException) {
            // Without a usable keystore provider there is no key, so null is returned.
            return null
        }
        (keyStore.getKey(alias, null) as? SecretKey)?.let { return it }
        // This part is reached only when no secret key is stored under the alias yet.
        return try {
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE).run {
                // The key is restricted to encryption and decryption with AES-GCM and no padding,
                // which matches CipherFiles.
                init(
                    KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .build()
                )
                // The generated key is stored in the keystore under alias, so later loads find it.
                generateKey()
            }
        } catch (exception: GeneralSecurityException) {
            null
        }
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
    }
}
