/*
 * Loads the alias's key through KeyLoader and returns an EncryptedFileStore with it, or a
 * PlainFileStore when the key is null or UnrecoverableKeyException is thrown.
 */
package app.crypto

import android.content.Context
import java.security.UnrecoverableKeyException

object FileStoreProvider {
    fun createFileStore(context: Context, keyAlias: String): FileStore {
        val key = try {
            KeyLoader(context, keyAlias).loadSecretKey()
        } catch (exception: UnrecoverableKeyException) {
            null
        }
        return if (key == null) PlainFileStore() else EncryptedFileStore(key)
    }
}
