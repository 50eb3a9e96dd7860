/*
 * Decrypts a stream read from source one chunk at a time. Construction first consumes a header
 * that ends at the first carriage return. After that, readChunk pulls up to one encrypted chunk,
 * passes it to AESUtils.decryptBytes and stores the plain bytes in bufData, with bufOff marking
 * how many have been handed out. readTo and skipTo both consume that shared buffer and refill it
 * when it runs dry. The public read and skip overloads cut large requests into pieces no larger
 * than CHUNK_SIZE_SRC before calling them.
 */
package com.evrarel.support.safe.core

import java.io.Closeable
import java.io.IOException
import java.io.InputStream

class AESInputStream(
    private val source: InputStream,
    private val key: ByteArray,
    private val iv: ByteArray
): InputStream() {

    companion object {
        val EMPTY = ByteArray(0)
    }

    private val UNSET = -1
    private var attachLen: Int = 0
    private var bufData = EMPTY
    private var bufOff = 0

    init {
        // Constructing the stream reads from source at once, and attachLen counts the header bytes
        // including the terminator.
        attachLen = skipAttach()
    }

    // Skips the header up to and including the first carriage return, or to the end of the data.
    private fun skipAttach(): Int {
        var len = 0
        while(true) {
            val b = source.read()
            len++
            if (b == 0xD || b == UNSET) break
        }
        return len
    }

    private fun readChunk(): ByteArray {
        // The chunk length comes from what source reports as ready, capped at one full encrypted
        // chunk.
        val len = source.available()
        if (len <= 0) return EMPTY

        // An encrypted chunk holds 1048576 bytes of data plus 16 bytes.
        val maxLen = AESUtils.CHUNK_SIZE_DST
        val buf = if (len < maxLen) ByteArray(len) else ByteArray(maxLen)
        if (source.read(buf) == UNSET) return EMPTY

        // A null result from decryptBytes becomes EMPTY, which every caller treats as end of data.
        return AESUtils.decryptBytes(key, iv, buf) ?: EMPTY
    }

    @Throws(Exception::class)
    private fun readTo(b: ByteArray, off: Int, len: Int): Int {
        // An empty bufData means no decrypted bytes are pending, so a chunk is fetched first, and
        // -1 is returned if none comes.
        if (bufData.isEmpty()) {
            bufData = readChunk()
            bufOff = 0
            if (bufData.isEmpty()) return UNSET
        }

        // needLen is the number of decrypted bytes still unread, and the branches below handle the
        // exact, surplus and shortfall cases.
        val needLen = bufData.size - bufOff
        if (needLen == len) {
            System.arraycopy(bufData, bufOff, b, off, len)
            // The buffer is reset to EMPTY so that the next call fetches a fresh chunk.
            bufData = EMPTY
            bufOff = 0
            return len
        }

        if (needLen > len) {
            System.arraycopy(bufData, bufOff, b, off, len)
            bufOff += len
            return len
        }

        // When too few bytes are buffered, the rest is copied and the next chunk tops it up, for
        // example 10 left with len 25 copies 10 now and up to 15 more at off + 10.
        if (needLen > 0) {
            System.arraycopy(bufData, bufOff, b, off, needLen)
        }

        bufData = readChunk()
        bufOff = 0
        if (bufData.isEmpty()) {
            // If no further chunk arrives, the partial copy is returned, or -1 when nothing was
            // copied.
            return if (needLen > 0) needLen else UNSET
        }

        val ln = minOf(len-needLen, bufData.size)
        System.arraycopy(bufData, bufOff, b, off+needLen, ln)
        bufOff += ln
        return needLen + ln
    }

    private fun skipTo(n: Int) {
        if (bufData.isEmpty()) {
            bufData = readChunk()
            bufOff = 0
        }

        val needLen = bufData.size - bufOff
        if (needLen == n) {
            bufData = EMPTY
            bufOff = 0
            return
        }

        if (needLen > n) {
            bufOff += n
            return
        }

        bufData = readChunk()
        // The part of n beyond the old buffer is skipped inside the new chunk by starting bufOff
        // there.
        bufOff = n - needLen
    }

    private fun safeClose(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun read(): Int {
        val one = ByteArray(1)
        // Masking with 0xFF maps the signed byte into 0..255, so a real byte can never look like
        // -1.
        return if (readTo(one, 0, 1) == UNSET) UNSET else one[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray): Int {
        return read(b, 0, b.size)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (len <= AESUtils.CHUNK_SIZE_SRC) return readTo(b, off, len)

        var offTo = off
        // For example, a len of two and a half chunks gives q = 2 full pieces and r = half a
        // chunk.
        val q = len / AESUtils.CHUNK_SIZE_SRC
        val r = len % AESUtils.CHUNK_SIZE_SRC

        for (i in 0 until q) {
            val n = readTo(b, offTo, AESUtils.CHUNK_SIZE_SRC)
            if (n != UNSET) offTo += n
        }
        if (r > 0) readTo(b, offTo, r).let { if (it != UNSET) offTo += it }

        // The result is -1 only when no piece produced any byte.
        return if (offTo == off) UNSET else offTo - off
    }

    override fun skip(n: Long): Long {
        if (n == 0L) return 0

        val maxSize = AESUtils.CHUNK_SIZE_SRC.toLong()

        if (n <= maxSize) {
            skipTo(n.toInt())
            return n
        }

        val q = n / maxSize
        val r = n % maxSize
        var i = 0L
        while(i < q) {
            skipTo(AESUtils.CHUNK_SIZE_SRC)
            i++
        }
        if (r > 0) skipTo(r.toInt())

        return n
    }

    override fun available(): Int {
        // This reports source's count of bytes ready, not the decrypted bytes held in bufData.
        return source.available()
    }

    override fun close() {
        super.close()
        // Closing also closes source, and an IOException from it is printed rather than thrown.
        safeClose(source)
    }

}
