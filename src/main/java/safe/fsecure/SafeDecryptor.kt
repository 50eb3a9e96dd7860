package safe.fsecure

import android.content.Context
import com.evrarel.support.safe.SafeKeys
import com.evrarel.support.safe.crypto.SafeCipher

object SafeDecryptor {

    /**
     * Any failure, including an unreadable file or a key error, is caught and returned as null;
     * callers must treat null as failure.
     */
    fun decryptFile(path: String): ByteArray? {
        return try {
            val iv = SafeKeys.instance.iv
            val key = SafeKeys.instance.key
            SafeCipher.decryptFile(iv, key, path)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Same contract as decryptFile, but path is relative to the APK assets root.
     */
    fun decryptAsset(ctx: Context, path: String): ByteArray? {
        return try {
            val inputStream = ctx.assets.open(path)
            val iv = SafeKeys.instance.iv
            val key = SafeKeys.instance.key
            SafeCipher.decryptStream(iv, key, inputStream)
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}
