package example

import com.evrarel.support.safe.SafeKit
import com.evrarel.support.safe.SafeLoader
import com.evrarel.support.safe.core.AESUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The safe library in short: encrypts a text file (-Dtext) and an image (-Dimage) under
 * SafeLoader's key and IV, then reads them back through SafeKit and prints what came back.
 */
@RunWith(RobolectricTestRunner::class)
class SafeExample {

    @Test
    fun run() {
        val text = encrypt(System.getProperty("text") ?: "example/calls.txt")
        println("attach: ${AESUtils.decryptFileAttach(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, text)}")
        println("text: ${SafeKit.decryptTextByFile(text)?.lines()?.first()} ...")

        val image = SafeKit.decryptImageByFile(encrypt(System.getProperty("image") ?: "example/picture.png"))
        println("image: ${image?.width} x ${image?.height}")
    }

    private fun encrypt(path: String): String {
        val encrypted = File.createTempFile("safe", ".enc").path
        AESUtils.encryptFile(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, path, encrypted, File(path).name,
            success = { println("encrypted $path") }, failure = { println("failed to encrypt $path: code $it") })
        return encrypted
    }
}
