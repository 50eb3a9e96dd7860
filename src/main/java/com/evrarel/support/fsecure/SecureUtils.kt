/*
 * Decrypts a whole file or Android asset into a byte array using the key and IV from SafeLoader.
 * Any Throwable is turned into a null result after its stack trace is printed.
 */
package com.evrarel.support.fsecure

import android.content.Context
import com.evrarel.support.safe.SafeLoader
import com.evrarel.support.safe.core.AESUtils

object SecureUtils {

    fun decryptBytesByFile(path: String): ByteArray? {
        try {
            return AESUtils.decryptFile2Bytes(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, path)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    fun decryptBytesByAsset(ctx: Context, path: String): ByteArray? {
        try {
            // The path is relative to the APK assets root, and XMethodCallHandler adds the Flutter
            // prefix before calling.
            val inputStream = ctx.assets.open(path)
            return AESUtils.decryptInput2Bytes(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, inputStream)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

}
