/*
 * Exercises AESUtils' file, zip, byte and string encryption and its two decrypting streams on
 * 2,500,000 random bytes from a fixed seed, so every run uses the same data. encrypted() writes
 * the file with its attach text into the temporary folder. readAll drains a stream through a
 * 1,000,000-byte buffer, spreading the data over several reads. Failure must show as null, -1 or a
 * failure code.
 */
package com.evrarel.support.safe.core

import com.evrarel.support.safe.SafeLoader
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import kotlin.random.Random

/** The encrypted file format and its streams, under SafeLoader's key and IV; the data spans three chunks. */
@RunWith(RobolectricTestRunner::class)
class AESUtilsTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val key = SafeLoader.get().keyBytes
    private val iv = SafeLoader.get().ivBytes
    private val plain = Random(7).nextBytes(2_500_000)
    /**
     * Lazy so that the file is written only once the rule has created the folder before the test
     * runs.
     */
    private val plainFile by lazy { folder.newFile("plain.bin").apply { writeBytes(plain) } }
    /**
     * A path in the folder that is never created.
     */
    private val missing by lazy { File(folder.root, "missing").path }

    private fun encrypted(): File {
        val out = File(folder.root, "secret.enc")
        AESUtils.encryptFile(key, iv, plainFile.path, out.path, "attach text")
        return out
    }

    /**
     * Appends each read's bytes until read answers -1.
     */
    private fun readAll(stream: InputStream): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1_000_000)
        while (true) {
            val n = stream.read(buffer)
            if (n == -1) return out.toByteArray()
            out.write(buffer, 0, n)
        }
    }

    @Test
    fun anEncryptedFileDecryptsBackWholeWithItsAttachText() {
        // The nested directories do not exist yet, so encryptFile must create them.
        val out = File(folder.root, "nested/dir/secret.enc")
        val progress = mutableListOf<Long>()
        var succeeded = false
        AESUtils.encryptFile(key, iv, plainFile.path, out.path, "attach text",
            progress = { current, total -> progress += current; assertEquals(plain.size.toLong(), total) },
            success = { succeeded = true })
        assertTrue(succeeded)
        // Three progress calls, the last reporting the whole size, each with plain's size as the
        // total.
        assertEquals(3, progress.size)
        assertEquals(plain.size.toLong(), progress.last())
        assertEquals("attach text", AESUtils.decryptFileAttach(key, iv, out.path))
        assertArrayEquals(plain, AESUtils.decryptFile2Bytes(key, iv, out.path))
        assertArrayEquals(plain, AESUtils.decryptInput2Bytes(key, iv, FileInputStream(out)))

        val back = File(folder.root, "back/plain.bin")
        var decrypted = false
        // decryptFile likewise writes into a directory that does not exist yet.
        AESUtils.decryptFile(key, iv, out.path, back.path, success = { decrypted = true })
        assertTrue(decrypted)
        assertArrayEquals(plain, back.readBytes())
    }

    @Test
    fun aMissingSourceOrACancelIsReportedAsAFailure() {
        val codes = mutableListOf<Int>()
        AESUtils.encryptFile(key, iv, missing, File(folder.root, "x.enc").path, "", failure = { codes += it })
        AESUtils.decryptFile(key, iv, missing, File(folder.root, "x.bin").path, failure = { codes += it })
        assertNull(AESUtils.decryptFile2Bytes(key, iv, missing))
        assertNull(AESUtils.decryptFileAttach(key, iv, missing))

        val out = File(folder.root, "cancelled.enc")
        var succeeded = false
        AESUtils.encryptFile(key, iv, plainFile.path, out.path, "", success = { succeeded = true },
            failure = { codes += it }, isCancel = { true })
        // A missing source fails encryption and decryption alike with CODE_FILE_NOT_EXISTS, while
        // decryptFile2Bytes and decryptFileAttach answer null. A cancel asked at once gives
        // CODE_CANCEL, leaves no output file and never calls success.
        assertEquals(listOf(AESUtils.CODE_FILE_NOT_EXISTS, AESUtils.CODE_FILE_NOT_EXISTS, AESUtils.CODE_CANCEL), codes)
        assertFalse(out.exists())
        assertFalse(succeeded)
    }

    @Test
    fun zipEntriesRoundTrip() {
        val zip = File(folder.root, "secret.zip")
        ZipOutputStream(FileOutputStream(zip)).use { out ->
            out.putNextEntry(ZipEntry("secret.enc"))
            // The first entry holds an encrypted file's bytes as they are; the two encrypt calls
            // then add entries plain.bin, after the source file's name, and small.bin.
            out.write(encrypted().readBytes())
            var succeeded = false
            AESUtils.encryptZipEntry(key, iv, out, plainFile.path, success = { succeeded = true })
            assertTrue(succeeded)
            assertTrue(AESUtils.encryptZipEntry4Bytes(key, iv, out, "small".toByteArray(), "small.bin"))
        }
        ZipFile(zip).use { file ->
            assertArrayEquals(plain, AESUtils.decryptZipEntry2Bytes(key, iv, file, file.getEntry("plain.bin")))
            assertArrayEquals("small".toByteArray(), AESUtils.decryptZipEntry2Bytes(key, iv, file, file.getEntry("small.bin")))
            val back = File(folder.root, "unzipped/plain.bin")
            AESUtils.decryptZipEntry(key, iv, file, file.getEntry("plain.bin"), back.path)
            assertArrayEquals(plain, back.readBytes())
        }
        // A zip stream's available() is 1 until its end.
        ZipInputStream(FileInputStream(zip)).use { entries ->
            entries.nextEntry
            // The stream sits at the start of the first entry, the encrypted file as it was
            // written, so decrypting it gives plain.
            assertArrayEquals(plain, AESUtils.decryptInput2Bytes(key, iv, entries))
        }
    }

    @Test
    fun bytesAndStringsRoundTripAndForeignDataGivesNull() {
        assertArrayEquals(plain, AESUtils.decryptBytes(key, iv, AESUtils.encryptBytes(key, iv, plain)!!))
        assertEquals("héllo", AESUtils.decryptString(key, iv, AESUtils.encryptString(key, iv, "héllo")!!))
        // A Base64 string that encryptString did not make, and five zero bytes, both give null
        // rather than an exception.
        assertNull(AESUtils.decryptString(key, iv, "bm90IHRoZWlycw=="))
        assertNull(AESUtils.decryptBytes(key, iv, ByteArray(5)))
    }

    @Test
    fun aesInputStreamReadsTheFileBackWhole() {
        AESInputStream(FileInputStream(encrypted()), key, iv).use { assertArrayEquals(plain, readAll(it)) }
    }

    @Test
    fun aesRandomInputStreamReadsWholeAndSeeksInsideAndAcrossChunks() {
        val file = encrypted()
        AESRandomInputStream(file.path, key, iv).use { assertArrayEquals(plain, readAll(it)) }
        AESRandomInputStream(file.path, key, iv).use { stream ->
            for (n in listOf(5, 1048570, 2000000, 1048576, 0)) {
                stream.seek(n.toLong())
                val read = ByteArray(100)
                assertEquals(100, stream.read(read))
                assertArrayEquals("from $n", plain.copyOfRange(n, n + 100), read)
            }
        }
    }

    @Test
    fun bothStreamsDecryptSingleBytesAndCountWhatALargeReadGives() {
        val file = encrypted()
        for (stream in listOf(AESInputStream(FileInputStream(file), key, iv), AESRandomInputStream(file.path, key, iv))) {
            stream.use {
                // The first byte comes back as a value from 0 to 255, not as a signed byte.
                assertEquals(plain[0].toInt() and 0xFF, it.read())
                val big = ByteArray(2_000_000)
                // After that byte 2,499,999 remain: the first big read fills all 2,000,000, the
                // second gets the last 499,999 from offset 2,000,001, and the third answers -1.
                assertEquals(listOf(2_000_000, 499_999, -1), List(3) { _ -> it.read(big) })
                assertArrayEquals(plain.copyOfRange(2_000_001, 2_500_000), big.copyOf(499_999))
                assertEquals(-1, it.read())
            }
        }
    }

    @Test
    fun dataWithoutAHeaderEndReadsAsEmpty() {
        val file = folder.newFile("no-header.enc").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val reads = mutableListOf<Int>()
        // Three bytes with no header end; the daemon thread and the 20-second join keep a read
        // that never returns from holding up the run, and reads then stays short.
        thread(isDaemon = true) {
            AESInputStream(FileInputStream(file), key, iv).use { reads += it.read(ByteArray(10)) }
            AESRandomInputStream(file.path, key, iv).use { reads += it.read(ByteArray(10)) }
        }.join(20_000)
        assertEquals(listOf(-1, -1), reads)
    }
}
