/*
 * Routes "fsecure" channel calls to SecureUtils and returns the decrypted bytes to Dart, which
 * receives null when decryption fails.
 */
package com.evrarel.support.fsecure

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class XMethodCallHandler(private val context: Context): MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(call.method) {
            "decryptBytesByFile" -> {
                // A missing path becomes an empty string rather than an error, so the call still
                // reaches SecureUtils and answers through success.
                val path = call.argument<String>("path") ?: ""
                val bytes = SecureUtils.decryptBytesByFile(path)
                result.success(bytes)
            }
            "decryptBytesByAsset" -> {
                val path = call.argument<String>("path") ?: ""
                val bytes = SecureUtils.decryptBytesByAsset(context, getRealPath(path))
                result.success(bytes)
            }
            else -> {
                result.notImplemented()
            }
        }

    }

    /**
     * Maps a Dart asset path into the APK assets, e.g. "img/a.png" becomes
     * "flutter_assets/assets/img/a.png".
     */
    private fun getRealPath(path: String): String {
        return "flutter_assets/assets/$path"
    }
}
