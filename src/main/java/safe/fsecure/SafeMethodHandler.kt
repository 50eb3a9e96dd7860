/*
 * Handles "fsecure" method calls from Dart by decrypting a file path or a Flutter asset. It
 * replies with the bytes, or with null when decryption failed.
 */
package safe.fsecure

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class SafeMethodHandler(private val context: Context) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "decryptBytesByFile" -> {
                val path = call.argument<String>("path") ?: ""
                result.success(SafeDecryptor.decryptFile(path))
            }

            "decryptBytesByAsset" -> {
                val path = call.argument<String>("path") ?: ""
                result.success(SafeDecryptor.decryptAsset(context, toAssetPath(path)))
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Maps a Dart asset name to its place under Flutter's packed assets; for example, "a.bin"
     * becomes "flutter_assets/assets/a.bin", which expects the file under the project's assets
     * folder.
     */
    private fun toAssetPath(path: String): String {
        return "flutter_assets/assets/$path"
    }
}
