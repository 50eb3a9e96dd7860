/*
 * Flutter plugin using the embedding API that answers calls on the "analytics_utils" method
 * channel. onAttachedToEngine must run before detach, because the channel is lateinit.
 */
package analytics

import android.os.Build
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class AnalyticsUtilsPlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "analytics_utils")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        // Only getPlatformVersion is handled. It replies with "Android " plus the OS release, for
        // example "Android 13". Every other method gets notImplemented.
        if (call.method == "getPlatformVersion") {
            result.success("Android ${Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Clears the handler so the channel stops routing calls to this instance after the engine
        // detaches.
        channel.setMethodCallHandler(null)
    }
}
