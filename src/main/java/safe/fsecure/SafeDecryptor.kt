/*
 * Decrypts a file or a bundled asset into bytes with AESUtils, using the key and IV bytes that
 * SafeLoader provides. On any Throwable it prints the stack trace and returns null.
 */
package safe.fsecure

import android.content.Context
import com.evrarel.support.safe.SafeLoader
import com.evrarel.support.safe.core.AESUtils

object SafeDecryptor {

    fun decryptFile(path: String): ByteArray? {
        return try {
            val iv = SafeLoader.get().ivBytes
            val key = SafeLoader.get().keyBytes
            AESUtils.decryptFile2Bytes(key, iv, path)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The stream comes from the app's Android assets, so path must be relative to the assets root,
     * not a file-system path.
     */
    fun decryptAsset(ctx: Context, path: String): ByteArray? {
        return try {
            val inputStream = ctx.assets.open(path)
            val iv = SafeLoader.get().ivBytes
            val key = SafeLoader.get().keyBytes
            AESUtils.decryptInput2Bytes(key, iv, inputStream)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}
