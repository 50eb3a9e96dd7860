/*
 * Holds one process-wide SafeLoader whose IV and key bytes are each computed once, on first
 * access, from SafeKey with the EVRAREL constant.
 */
package com.evrarel.support.safe

class SafeLoader private constructor(){
    companion object {

        private const val EVRAREL = "evrarel"

        private val instance: SafeLoader by lazy { SafeLoader() }

        fun get(): SafeLoader {
            return instance
        }

    }

    val ivBytes by lazy { SafeKey().getIvBytes(EVRAREL)}

    val keyBytes by lazy { SafeKey().getKeyBytes(EVRAREL) }

}
