/*
 * Encrypts and decrypts strings, byte arrays, files and zip entries with AES in CBC mode with
 * PKCS7 padding through EncryptUtils, using a key and IV the caller supplies. Large data is cut
 * into plaintext chunks of CHUNK_SIZE_SRC bytes, and each chunk is encrypted on its own with the
 * same key and IV. The ciphertext is therefore a run of CHUNK_SIZE_DST-byte blocks followed by one
 * shorter block, and the decrypt methods must read in CHUNK_SIZE_DST steps to split it back apart.
 * Files from encryptFile start with a header that the file decoders skip and that
 * decryptFileAttach reads. Streaming methods report through progress, success and failure
 * callbacks and poll isCancel before each chunk.
 */
package com.evrarel.support.safe.core

import com.blankj.utilcode.util.EncryptUtils
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

object AESUtils {
    /**
     * Converts the text to bytes with Kotlin's default UTF-8, encrypts them and returns the Base64
     * text. Base64 output is ASCII, so decoding it as UTF-8 leaves it unchanged. Any Throwable,
     * such as a key of the wrong length, turns into null.
     */
    fun encryptString(
        key: ByteArray,
        iv: ByteArray,
        data: String
    ): String? {
        return try {
            EncryptUtils.encryptAES2Base64(data.toByteArray(), key, AES_MODE, iv).toString(Charsets.UTF_8)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Takes Base64 text as produced by encryptString with the same key and IV. A Base64, padding
     * or key error is caught and returns null rather than throwing.
     */
    fun decryptString(
        key: ByteArray,
        iv: ByteArray,
        data: String
    ): String? {
        return try {
            EncryptUtils.decryptBase64AES(data.toByteArray(), key, AES_MODE, iv).toString(Charsets.UTF_8)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Adds one entry to zipOut that holds the chunked ciphertext of the file at srcPath. It
     * neither opens nor finishes zipOut, so the caller closes the archive after adding entries. An
     * empty entryName falls back to the source file's own name. A missing source reports
     * CODE_FILE_NOT_EXISTS before the zip is touched.
     */
    fun encryptZipEntry(
        key: ByteArray,
        iv: ByteArray,
        zipOut: ZipOutputStream,
        srcPath: String,
        entryName: String = "",
        progress: ((Long, Long) -> Unit)? = null,
        success: (() -> Unit)? = null,
        failure: ((Int) -> Unit)? = null,
        isCancel: (() -> Boolean)? = null
    ) {
        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            failure?.invoke(CODE_FILE_NOT_EXISTS)
            return
        }

        var fip: BufferedInputStream? = null
        try {
            val name = if (entryName.isEmpty()) { srcFile.name } else { entryName }

            fip = BufferedInputStream(FileInputStream(srcFile))
            // The entry must be opened before any write, so that the following writes go into this
            // entry.
            zipOut.putNextEntry(ZipEntry(name))

            // One buffer is reused for every full chunk to avoid a 1 MiB allocation per loop.
            val chunkBytes = ByteArray(CHUNK_SIZE_SRC)
            val total = srcFile.length()
            var current = 0L
            // A zero-length file skips the loop entirely: an empty entry is written and success
            // fires.
            while (current < total) {
                // Cancel is checked before each chunk. After the break, the partial entry is still
                // closed below, and success is skipped because current < total.
                if (isCancel?.invoke() == true) {
                    failure?.invoke(CODE_CANCEL)
                    break
                }

                // len is the smaller of the remaining bytes and CHUNK_SIZE_SRC. For example, a 2.5
                // MiB file is read as 1 MiB, 1 MiB and then 0.5 MiB.
                var len = total - current
                len = if (len >= CHUNK_SIZE_SRC) {
                    CHUNK_SIZE_SRC.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += len

                val encryptBytes: ByteArray
                // A short final chunk is copied into an exactly sized array so that padding covers
                // only real bytes. For example, 100 bytes encrypt to 112.
                if (len < CHUNK_SIZE_SRC) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    encryptBytes = EncryptUtils.encryptAES(data, key, AES_MODE, iv)
                } else {
                    // A full 1,048,576-byte chunk is block-aligned, so PKCS7 adds a whole 16-byte
                    // block and yields exactly CHUNK_SIZE_DST = 1,048,592 bytes.
                    encryptBytes = EncryptUtils.encryptAES(chunkBytes, key, AES_MODE, iv)
                }

                zipOut.write(encryptBytes)
                progress?.invoke(current, total)
            }

            zipOut.flush()
            // The entry is closed on the cancel path too, leaving zipOut ready for the next
            // putNextEntry.
            zipOut.closeEntry()
            if (current >= total) {
                success?.invoke()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            failure?.invoke(CODE_ERROR)
        } finally {
            safeClose(fip)
        }

    }

    /**
     * Does the same job as encryptZipEntry, but the source is an in-memory array and the result is
     * the return value: true once every byte has been processed. It takes no progress or cancel
     * hooks, and failures only print a stack trace.
     */
    fun encryptZipEntry4Bytes(
        key: ByteArray,
        iv: ByteArray,
        zipOut: ZipOutputStream,
        data: ByteArray,
        entryName: String
    ): Boolean {
        var success = false
        var inStream: ByteArrayInputStream? = null
        try {
            inStream = ByteArrayInputStream(data)
            zipOut.putNextEntry(ZipEntry(entryName))

            val chunkBytes = ByteArray(CHUNK_SIZE_SRC)
            val total = data.size.toLong()
            var current = 0L
            while (current < total) {
                var len = total - current
                len = if (len >= CHUNK_SIZE_SRC) {
                    CHUNK_SIZE_SRC.toLong()
                } else {
                    len
                }

                inStream.read(chunkBytes, 0, len.toInt())
                // This advances by the whole buffer size, so after a short last chunk current
                // passes total. The loop test and the success test both use comparisons that still
                // end correctly in that case.
                current += chunkBytes.size

                val encryptBytes: ByteArray
                if (len < CHUNK_SIZE_SRC) {
                    val chunk = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, chunk, 0, len.toInt())
                    encryptBytes = EncryptUtils.encryptAES(chunk, key, AES_MODE, iv)
                } else {
                    encryptBytes = EncryptUtils.encryptAES(chunkBytes, key, AES_MODE, iv)
                }

                zipOut.write(encryptBytes)
            }

            zipOut.flush()
            zipOut.closeEntry()
            if (current >= total) {
                success = true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            safeClose(inStream)
        }
        return success
    }


    /**
     * Writes dstPath as a header followed by chunked ciphertext, creating parent directories and
     * replacing any existing file. The attach text is encrypted with the same key and IV as the
     * body, and decryptFileAttach can recover it without decrypting the body.
     */
    fun encryptFile(
        key: ByteArray,
        iv: ByteArray,
        srcPath: String,
        dstPath: String,
        attach: String,
        progress: ((Long, Long) -> Unit)? = null,
        success: (() -> Unit)? = null,
        failure: ((Int) -> Unit)? = null,
        isCancel: (() -> Boolean)? = null
    ) {

        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            failure?.invoke(CODE_FILE_NOT_EXISTS)
            return
        }

        val dstFile = File(dstPath)
        dstFile.mkdirsParent()

        var fip: BufferedInputStream? = null
        var fop: BufferedOutputStream? = null
        try {
            fip = BufferedInputStream(FileInputStream(srcFile))
            fop = BufferedOutputStream(FileOutputStream(dstFile))

            // Header: Base64 of the encrypted attach text, terminated by 0x0d
            val encryptAttach = EncryptUtils.encryptAES2Base64(attach.toByteArray(), key, AES_MODE, iv)
            fop.write(encryptAttach)
            // Decoders find the end of the header by scanning for the first 0x0d byte.
            fop.write(0x0d)

            val chunkBytes = ByteArray(CHUNK_SIZE_SRC)
            val total = srcFile.length()
            var current = 0L
            while (current < total) {
                if (isCancel?.invoke() == true) {
                    // A cancelled run removes the partial output so that no truncated ciphertext
                    // file is left behind.
                    dstFile.delete()
                    failure?.invoke(CODE_CANCEL)
                    break
                }

                var len = total - current
                len = if (len >= CHUNK_SIZE_SRC) {
                    CHUNK_SIZE_SRC.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += len

                val encryptBytes: ByteArray
                if (len < CHUNK_SIZE_SRC) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    encryptBytes = EncryptUtils.encryptAES(data, key, AES_MODE, iv)
                } else {
                    encryptBytes = EncryptUtils.encryptAES(chunkBytes, key, AES_MODE, iv)
                }

                fop.write(encryptBytes)
                progress?.invoke(current, total)
            }

            fop.flush()
            // Success fires only when every source byte was encrypted, never after a cancel break.
            if (current >= total) {
                success?.invoke()
            }
        } catch (e: Exception) {
            // Only Exception is caught here, unlike the Throwable catches elsewhere. The partial
            // output is deleted before CODE_ERROR is reported.
            dstFile.delete()
            failure?.invoke(CODE_ERROR)
        } finally {
            safeClose(fip)
            safeClose(fop)
        }
    }

    /**
     * Reverses encryptZipEntry. It reads the entry in CHUNK_SIZE_DST steps and writes the
     * plaintext to dstPath. The same key and IV are needed, and the entry must have been written
     * with the chunk layout, not as one encryptBytes message.
     */
    fun decryptZipEntry(
        key: ByteArray,
        iv: ByteArray,
        zipFile: ZipFile,
        zipEntry: ZipEntry,
        dstPath: String,
        progress: ((Long, Long) -> Unit)? = null,
        success: (() -> Unit)? = null,
        failure: ((Int) -> Unit)? = null,
        isCancel: (() -> Boolean)? = null
    ) {
        val dstFile = File(dstPath)
        dstFile.mkdirsParent()

        var fip: BufferedInputStream? = null
        var fop: BufferedOutputStream? = null
        try {
            fip = BufferedInputStream(zipFile.getInputStream(zipEntry))
            fop = BufferedOutputStream(FileOutputStream(dstFile))

            // total is the entry's uncompressed size, which is the ciphertext length.
            // ZipEntry.getSize returns -1 when the size is unknown, and in that case the loop body
            // never runs.
            val total = zipEntry.size
            var current = 0L

            val chunkBytes = ByteArray(CHUNK_SIZE_DST)
            while (current < total) {
                if (isCancel?.invoke() == true) {
                    dstFile.delete()
                    failure?.invoke(CODE_CANCEL)
                    break
                }

                var len = total - current
                // For example, an entry of 1,048,592 + 112 bytes is read as one full block and one
                // 112-byte block, which decrypt to 1,048,576 and 100 bytes.
                len = if (len >= CHUNK_SIZE_DST) {
                    CHUNK_SIZE_DST.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += len

                val decryptBytes: ByteArray
                // The last block is shorter, so it is copied out exactly. Decrypting the whole
                // buffer would include stale bytes from the previous block and fail the padding
                // check.
                if (len < CHUNK_SIZE_DST) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    decryptBytes = EncryptUtils.decryptAES(data, key, AES_MODE, iv)
                } else {
                    decryptBytes = EncryptUtils.decryptAES(chunkBytes, key, AES_MODE, iv)

                }

                fop.write(decryptBytes)
                progress?.invoke(current, total)
            }

            fop.flush()
            if (current >= total) {
                success?.invoke()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            dstFile.delete()
            failure?.invoke(CODE_ERROR)
        } finally {
            safeClose(fip)
            safeClose(fop)
        }
    }

    /**
     * Decrypts an entry like decryptZipEntry but returns the plaintext in memory, so the whole
     * result must fit in the heap. It has no callbacks, and any Throwable yields null.
     */
    fun decryptZipEntry2Bytes(
        key: ByteArray,
        iv: ByteArray,
        zipFile: ZipFile,
        zipEntry: ZipEntry
    ): ByteArray? {
        var fip: BufferedInputStream? = null
        var fop: ByteArrayOutputStream? = null
        return try {
            fip = BufferedInputStream(zipFile.getInputStream(zipEntry))
            fop = ByteArrayOutputStream()

            val total = zipEntry.size
            var current = 0L

            val chunkBytes = ByteArray(CHUNK_SIZE_DST)
            while (current < total) {

                var len = total - current
                len = if (len >= CHUNK_SIZE_DST) {
                    CHUNK_SIZE_DST.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += chunkBytes.size

                val decryptBytes: ByteArray
                if (len < CHUNK_SIZE_DST) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    decryptBytes = EncryptUtils.decryptAES(data, key, AES_MODE, iv)
                } else {
                    decryptBytes = EncryptUtils.decryptAES(chunkBytes, key, AES_MODE, iv)

                }

                fop.write(decryptBytes)
            }

            fop.flush()
            fop.toByteArray()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        } finally {
            safeClose(fip)
            safeClose(fop)
        }
    }

    /**
     * Reverses encryptFile. It skips the header, then decrypts the remaining bytes in
     * CHUNK_SIZE_DST steps into dstPath. Missing input, cancel and errors follow the same callback
     * and delete rules as encryptFile.
     */
    fun decryptFile(
        key: ByteArray,
        iv: ByteArray,
        srcPath: String,
        dstPath: String,
        progress: ((Long, Long) -> Unit)? = null,
        success: (() -> Unit)? = null,
        failure: ((Int) -> Unit)? = null,
        isCancel: (() -> Boolean)? = null
    ) {

        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            failure?.invoke(CODE_FILE_NOT_EXISTS)
            return
        }

        val dstFile = File(dstPath)
        dstFile.mkdirsParent()

        var fip: BufferedInputStream? = null
        var fop: BufferedOutputStream? = null
        try {
            fip = BufferedInputStream(FileInputStream(srcFile))
            fop = BufferedOutputStream(FileOutputStream(dstFile))

            // Skip the attach header up to its 0x0d terminator
            var attachSize = 0
            while (true) {
                val bi = fip.read()
                if (bi == 0x0d || bi == -1) {
                    break
                }
                // attachSize counts header bytes only; the 0x0d terminator is not counted.
                attachSize++
            }

            // The extra 1 removes the terminator from the count. For example, a 44-byte header
            // plus a body of 1,048,592 + 112 bytes makes a 1,048,749-byte file, giving total
            // 1,048,704. If no terminator exists, attachSize equals the file length and total is
            // -1, so the loop body never runs.
            val total = srcFile.length() - attachSize - 1
            var current = 0L
            val chunkBytes = ByteArray(CHUNK_SIZE_DST)

            while (current < total) {
                if (isCancel?.invoke() == true) {
                    dstFile.delete()
                    failure?.invoke(CODE_CANCEL)
                    break
                }

                var len = total - current
                len = if (len >= CHUNK_SIZE_DST) {
                    CHUNK_SIZE_DST.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += len

                val decryptBytes: ByteArray
                if (len < CHUNK_SIZE_DST) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    decryptBytes = EncryptUtils.decryptAES(data, key, AES_MODE, iv)
                } else {
                    decryptBytes = EncryptUtils.decryptAES(chunkBytes, key, AES_MODE, iv)

                }

                fop.write(decryptBytes)
                progress?.invoke(current, total)
            }

            fop.flush()
            if (current >= total) {
                success?.invoke()
            }
        } catch (e: Exception) {
            dstFile.delete()
            failure?.invoke(CODE_ERROR)
        } finally {
            safeClose(fip)
            safeClose(fop)
        }
    }

    /**
     * Decrypts an encryptFile-format stream to bytes. It consumes and closes input through use,
     * and returns null on any Exception.
     */
    fun decryptInput2Bytes(
        key: ByteArray,
        iv: ByteArray,
        input: InputStream
    ): ByteArray? {
        var fip: BufferedInputStream? = null
        var fop: ByteArrayOutputStream? = null
        return try {
            // Read whole first: a stream's available() may count less than the rest of its data
            fip = BufferedInputStream(ByteArrayInputStream(input.use { it.readBytes() }))
            fop = ByteArrayOutputStream()

            // Skip the attach header up to its 0x0d terminator
            while (true) {
                val bi = fip.read()
                if (bi == 0x0d || bi == -1) {
                    break
                }
            }

            // On a ByteArrayInputStream, available() is exactly the number of bytes left after the
            // header.
            val total = fip.available()
            var current = 0L
            val chunkBytes = ByteArray(CHUNK_SIZE_DST)

            while (current < total) {
                var len = total - current
                len = if (len >= CHUNK_SIZE_DST) {
                    CHUNK_SIZE_DST.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += chunkBytes.size

                val decryptBytes: ByteArray
                if (len < CHUNK_SIZE_DST) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    decryptBytes = EncryptUtils.decryptAES(data, key, AES_MODE, iv)
                } else {
                    decryptBytes = EncryptUtils.decryptAES(chunkBytes, key, AES_MODE, iv)

                }

                fop.write(decryptBytes)
            }

            fop.flush()
            fop.toByteArray()
        } catch (e: Exception) {
            null
        } finally {
            safeClose(fip)
            safeClose(fop)
        }
    }

    /**
     * Does the same work as decryptFile, but returns the plaintext in memory instead of writing a
     * file. It returns null when the source is missing or any Exception occurs.
     */
    fun decryptFile2Bytes(
        key: ByteArray,
        iv: ByteArray,
        srcPath: String
    ): ByteArray? {
        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            return null
        }

        var fip: BufferedInputStream? = null
        var fop: ByteArrayOutputStream? = null
        return try {
            fip = BufferedInputStream(FileInputStream(srcFile))
            fop = ByteArrayOutputStream()

            // Skip the attach header up to its 0x0d terminator
            var attachSize = 0
            while (true) {
                val bi = fip.read()
                if (bi == 0x0d || bi == -1) {
                    break
                }
                attachSize++
            }

            // As in decryptFile, total excludes the header bytes and the single terminator byte.
            val total = srcFile.length() - attachSize - 1
            var current = 0L
            val chunkBytes = ByteArray(CHUNK_SIZE_DST)

            while (current < total) {

                var len = total - current
                len = if (len >= CHUNK_SIZE_DST) {
                    CHUNK_SIZE_DST.toLong()
                } else {
                    len
                }

                fip.read(chunkBytes, 0, len.toInt())
                current += chunkBytes.size

                val decryptBytes: ByteArray
                if (len < CHUNK_SIZE_DST) {
                    val data = ByteArray(len.toInt())
                    System.arraycopy(chunkBytes, 0, data, 0, len.toInt())
                    decryptBytes = EncryptUtils.decryptAES(data, key, AES_MODE, iv)
                } else {
                    decryptBytes = EncryptUtils.decryptAES(chunkBytes, key, AES_MODE, iv)

                }

                fop.write(decryptBytes)
            }

            fop.flush()
            fop.toByteArray()
        } catch (e: Exception) {
            null
        } finally {
            safeClose(fip)
            safeClose(fop)
        }
    }

    /**
     * Reads only the header of an encryptFile output and decrypts it back to the attach text; the
     * body is never read. It returns null when the file is missing, when decryption fails, or when
     * the Base64 is invalid. A file without a 0x0d byte is treated as all header.
     */
    fun decryptFileAttach(
        key: ByteArray,
        iv: ByteArray,
        srcPath: String
    ): String? {

        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            return null
        }

        var fip: BufferedInputStream? = null
        var attach: String? = null
        try {
            fip = BufferedInputStream(FileInputStream(srcFile))

            val attachBytes = mutableListOf<Byte>()
            while (true) {
                val bi = fip.read()
                if (bi == 0x0d || bi == -1) {
                    break
                }
                attachBytes.add(bi.toByte())
            }

            // The collected bytes are the Base64 text written by encryptFile, so they go back
            // through the Base64-aware decrypt.
            val attachBuffer = EncryptUtils.decryptBase64AES(attachBytes.toByteArray(), key, AES_MODE, iv)
            attach = attachBuffer.toString(Charsets.UTF_8)
        } catch (e: Exception) {
            // attach stays null on failure
        } finally {
            safeClose(fip)
        }
        return attach
    }

    /**
     * Encrypts the whole array as a single CBC message, with no chunking. For inputs larger than
     * CHUNK_SIZE_SRC the output does not match the chunk layout, so pair it with decryptBytes.
     */
    fun encryptBytes(
        key: ByteArray,
        iv: ByteArray,
        bytes: ByteArray
    ): ByteArray? {
        return try {
            EncryptUtils.encryptAES(bytes, key, AES_MODE, iv)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Decrypts a single whole message from encryptBytes with the same key and IV. A padding or key
     * error returns null.
     */
    fun decryptBytes(
        key: ByteArray,
        iv: ByteArray,
        bytes: ByteArray
    ): ByteArray? {
        return try {
            EncryptUtils.decryptAES(bytes, key, AES_MODE, iv)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * The mkdirs result is ignored. A path with no parent component creates nothing.
     */
    private fun File.mkdirsParent() {
        parentFile?.mkdirs()
    }

    /**
     * Only IOException is swallowed; any other exception thrown by close escapes the finally
     * block.
     */
    private fun safeClose(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * These values are passed to the failure callbacks of the streaming methods.
     */
    const val CODE_CANCEL = 0x01
    const val CODE_FILE_NOT_EXISTS = 0x02
    const val CODE_ERROR = 0x03

    /**
     * CHUNK_SIZE_DST is CHUNK_SIZE_SRC plus one 16-byte AES block, because PKCS7 pads
     * block-aligned input with a full extra block. Changing either value alone makes existing
     * ciphertext impossible to split correctly.
     */
    const val CHUNK_SIZE_SRC = 1024 * 1024
    const val CHUNK_SIZE_DST = 1024 * 1024 + 16
    /**
     * AES takes a 16, 24 or 32-byte key, and CBC needs a 16-byte IV. Every method here uses this
     * one mode.
     */
    private const val AES_MODE = "AES/CBC/PKCS7Padding"
}
