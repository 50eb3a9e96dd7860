/*
 * Checks SafeKit's text and image helpers, and the Glide loader, against data encrypted under
 * SafeLoader's key and IV. The data comes from temporary files and from assets under
 * flutter_assets/assets. encrypt makes the files and stores each source file's name as the attach
 * text. The picture decodes to 48 by 32 pixels.
 */
package com.evrarel.support.safe

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.evrarel.support.safe.core.AESUtils
import com.evrarel.support.safe.glide.AESImage
import com.evrarel.support.safe.glide.AESImageLoaderFactory
import example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class SafeKitTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val ctx = Host.start().activity
    /**
     * Used both through SafeKit with a Context and directly in an AESImage that has none.
     */
    private val pictureAsset = "flutter_assets/assets/picture.enc"

    private fun encrypt(source: File): String {
        val out = File(folder.root, source.name + ".enc")
        AESUtils.encryptFile(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, source.path, out.path, source.name)
        return out.path
    }

    private fun assertIsThePicture(bitmap: Bitmap?) {
        // Only the decoded size is compared, 48 wide and 32 high.
        assertEquals(listOf(48, 32), listOf(bitmap!!.width, bitmap.height))
    }

    @Test
    fun textComesBackFromEncryptTextFilesAndAssets() {
        // The é checks that multi-byte UTF-8 text comes back intact.
        assertEquals("héllo", SafeKit.decryptText(SafeKit.encryptText("héllo")!!))
        val path = encrypt(folder.newFile("note.txt").apply { writeText("a note") })
        assertEquals("a note", SafeKit.decryptTextByFile(path))
        assertEquals("Hello from an encrypted asset.", SafeKit.decryptTextByAsset("flutter_assets/assets/hello.enc", ctx))
        // A missing file or asset gives null rather than an exception.
        assertNull(SafeKit.decryptTextByFile(File(folder.root, "missing").path))
        assertNull(SafeKit.decryptTextByAsset("missing.enc", ctx))
    }

    @Test
    fun imagesDecodeFromFilesAndAssets() {
        val path = encrypt(File("example/picture.png"))
        assertIsThePicture(SafeKit.decryptImageByFile(path))
        // Counts this process's open file descriptors; after 20 decodes fewer than 20 new ones may
        // remain, so each decode must release its file.
        val openFiles = { File("/proc/self/fd").list()!!.size }
        val before = openFiles()
        repeat(20) { SafeKit.decryptImageByFile(path) }
        assertTrue(openFiles() < before + 20)
        assertIsThePicture(SafeKit.decryptImageByFileX(path))
        assertIsThePicture(SafeKit.decryptImageByAsset(pictureAsset, ctx))
        assertNull(SafeKit.decryptImageByAsset("missing.enc", ctx))
    }

    @Test
    fun glideLoadsTheModelsThroughAESImageLoaderFactory() {
        // A bare Registry with only this loader appended, so getModelLoaders yields exactly one
        // loader for an AESImage.
        val registry = Registry().append(AESImage::class.java, InputStream::class.java, AESImageLoaderFactory())
        val path = encrypt(File("example/picture.png"))
        val withoutContext = AESImage(AESImage.SCHEME_ASSET + pictureAsset, SafeLoader.get().keyBytes, SafeLoader.get().ivBytes)
        // The third model names an asset but carries no Context, so its fetch must end in
        // onLoadFailed instead of delivering data.
        for (model in listOf(SafeKit.getAESImageByFile(path), SafeKit.getAESImageByAsset(pictureAsset, ctx), withoutContext)) {
            val loadData = registry.getModelLoaders(model).single().buildLoadData(model, 48, 32, Options())!!
            var result: Any? = null
            loadData.fetcher.loadData(Priority.NORMAL, object : DataFetcher.DataCallback<Any> {
                override fun onDataReady(data: Any?) {
                    // The stream is decoded inside the callback; cleanup runs only after loadData
                    // has returned.
                    result = BitmapFactory.decodeStream(data as InputStream)
                }

                override fun onLoadFailed(e: Exception) {
                    result = e
                }
            })
            loadData.fetcher.cleanup()
            if (model === withoutContext) assertTrue(result is Exception) else assertIsThePicture(result as Bitmap?)
        }
    }
}
