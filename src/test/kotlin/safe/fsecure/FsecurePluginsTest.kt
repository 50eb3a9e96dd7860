/*
 * Checks through a Robolectric host that every entry point on the fsecure channel decrypts files
 * and assets alike, replies null for missing input and not-implemented for other methods. Each
 * string in starts names one way the host attaches a plugin, so each test loops over all three.
 * The event tests attach one plugin and then read the events the host collected.
 */
package safe.fsecure

import com.evrarel.support.fsecure.FsecurePlugin
import com.evrarel.support.safe.SafeLoader
import com.evrarel.support.safe.core.AESUtils
import example.Host
import example.Host.Event
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Both plugins on the fsecure channel, the older one attached both ways. */
@RunWith(RobolectricTestRunner::class)
class FsecurePluginsTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * JUnit 4 builds a new instance for each test, so every test gets a fresh host whose events
     * list starts empty.
     */
    private val host = Host.start()
    private val starts = listOf(
        "safe.fsecure.SafePlugin",
        "com.evrarel.support.fsecure.FsecurePlugin",
        "com.evrarel.support.fsecure.FsecurePlugin.registerWith",
    )

    @Test
    fun decryptsFilesAndAssetsEncryptedUnderSafeLoadersKey() {
        val plain = folder.newFile("plain.txt").apply { writeText("secret text") }
        val encrypted = File(folder.root, "secret.enc")
        // The file is encrypted once with SafeLoader's key and IV, so every entry point must
        // decrypt with that same pair.
        AESUtils.encryptFile(SafeLoader.get().keyBytes, SafeLoader.get().ivBytes, plain.path, encrypted.path, "plain.txt")
        for (start in starts) {
            val file = host.call(start, "decryptBytesByFile", mapOf("path" to encrypted.path))
            assertArrayEquals("secret text".toByteArray(), file as ByteArray)
            val asset = host.call(start, "decryptBytesByAsset", mapOf("path" to "hello.enc"))
            assertArrayEquals("Hello from an encrypted asset.".toByteArray(), asset as ByteArray)
        }
    }

    @Test
    fun missingFilesAndAssetsReplyNullAndOtherMethodsAreNotImplemented() {
        for (start in starts) {
            assertNull(host.call(start, "decryptBytesByFile", mapOf("path" to File(folder.root, "none").path)))
            assertNull(host.call(start, "decryptBytesByAsset", mapOf("path" to "none.enc")))
            // No arguments are sent, so the reply depends on the method name alone.
            assertSame(Host.NotImplemented, host.call(start, "encryptBytesByFile"))
        }
    }

    @Test
    fun sendEventAndSendEventXReachTheListenerOnTheMainThread() {
        val start = "com.evrarel.support.fsecure.FsecurePlugin"
        host.attach(start)
        FsecurePlugin.sendEvent("direct")
        // The call runs off the main thread, yet the expected Event is built with the same true
        // flag as the direct one.
        host.invoke(start, "sendEventX", mapOf("from" to "worker"), onWorker = true)
        // The order matters: the static sendEvent must arrive before the worker's sendEventX.
        assertEquals(listOf(Event("direct", true), Event(mapOf("from" to "worker"), true)), host.events)
    }

    @Test
    fun safePluginsEventChannelTakesAListenerAndSendsNothing() {
        val handlers = host.attach("safe.fsecure.SafePlugin").handlers
        assertTrue(handlers["fsecure_event"] is EventChannel.StreamHandler)
        host.call("safe.fsecure.SafePlugin", "decryptBytesByAsset", mapOf("path" to "hello.enc"))
        // The decrypt call that reaches the registered stream handler produces no events.
        assertEquals(emptyList<Event>(), host.events)
    }
}
