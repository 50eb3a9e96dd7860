/*
 * Static helpers that decrypt images and UTF-8 text from files or assets, and that encrypt or
 * decrypt strings, all with the shared key and IV from SafeLoader. The file-based helpers have no
 * try/catch of their own, while the asset-based ones catch Exception and return null. The image
 * helpers either decode a fully decrypted byte array or, in decryptImageByFile, decode straight
 * from an AESInputStream that wraps the file. The AESImage builders only package a URI together
 * with the key and IV.
 */
package com.evrarel.support.safe

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.evrarel.support.safe.core.AESInputStream
import com.evrarel.support.safe.core.AESUtils
import com.evrarel.support.safe.glide.AESImage
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset

object SafeKit {

    @JvmStatic
    fun getAESImageByFile(path: String): AESImage {
        return AESImage("file://$path", SafeLoader.get().keyBytes, SafeLoader.get().ivBytes)
    }

    @JvmStatic
    fun getAESImageByAsset(path: String, ctx: Context): AESImage {
        // Only the asset variant sets ctx, since Android assets are opened through a Context.
        val image = AESImage("file:///android_asset/$path", SafeLoader.get().keyBytes, SafeLoader.get().ivBytes)
        image.ctx = ctx
        return image
    }

    @JvmStatic
    fun decryptImageByFileX(path: String): Bitmap? {
        val bytes = AESUtils.decryptFile2Bytes(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, path)
        bytes?.let {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
        return null
    }

    @JvmStatic
    @Throws(IOException::class)
    fun decryptImageByFile(path: String): Bitmap? {
        val inputStream = FileInputStream(File(path))
        val decryptInputStream = AESInputStream(inputStream, SafeLoader.get().keyBytes, SafeLoader.get().ivBytes)
        // use closes the decrypting stream even if decoding throws. decodeStream returns null when
        // the decrypted data is not a decodable image.
        return decryptInputStream.use { BitmapFactory.decodeStream(it) }
    }

    @JvmStatic
    fun decryptImageByAsset(path: String, ctx: Context): Bitmap? {
        try {
            val inputStream = ctx.assets.open(path)
            val bytes = AESUtils.decryptInput2Bytes(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, inputStream)
            bytes?.let {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun decryptTextByFile(path: String): String? {
        val bytes = AESUtils.decryptFile2Bytes(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, path)
        bytes?.let {
            val charset = Charset.forName("utf-8")
            return String(bytes, charset)
        }
        return null
    }

    @JvmStatic
    fun decryptTextByAsset(path: String, ctx: Context): String? {
        try {
            val inputStream = ctx.assets.open(path)
            val bytes = AESUtils.decryptInput2Bytes(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, inputStream)
            bytes?.let {
                val charset = Charset.forName("utf-8")
                return String(bytes, charset)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun encryptText(data: String): String? {
        return AESUtils.encryptString(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, data)
    }

    fun decryptText(data: String): String? {
        return AESUtils.decryptString(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, data)
    }

}
