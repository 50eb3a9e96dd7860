package com.evrarel.support.safe

import java.security.MessageDigest

/**
 * Derives the AES key and IV from a seed: the IV is the seed's MD5 digest (16 bytes), the key its
 * SHA-256 digest (32 bytes, AES-256).
 */
class SafeKey {

    fun getIvBytes(seed: String): ByteArray {
        return MessageDigest.getInstance("MD5").digest(seed.toByteArray(Charsets.UTF_8))
    }

    fun getKeyBytes(seed: String): ByteArray {
        return MessageDigest.getInstance("SHA-256").digest(seed.toByteArray(Charsets.UTF_8))
    }
}
