/*
 * Model for one encrypted image: its path, AES key and IV, plus a weakly held Context used for
 * asset reads.
 */
package com.evrarel.support.safe.glide

import android.content.Context
import java.lang.ref.WeakReference

class AESImage(val path: String, val key: ByteArray, val iv: ByteArray) {
    private var ctxRef: WeakReference<Context?>? = null
    var ctx: Context?
        get() = ctxRef?.get()
        set(value) {
            ctxRef = WeakReference(value)
        }


    companion object {
        const val SCHEME_FILE = "file://"
        const val SCHEME_ASSET = SCHEME_FILE + "/android_asset/"
    }
}
