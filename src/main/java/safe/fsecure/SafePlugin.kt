/*
 * Flutter plugin entry for decryption. On engine attach it registers a SafeMethodHandler with the
 * application context on the "fsecure" method channel. It also registers an "fsecure_event" event
 * channel whose handler never emits. The activity callbacks only log or do nothing, because
 * decryption needs only the application context.
 */
package safe.fsecure

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class SafePlugin : FlutterPlugin, ActivityAware {

    companion object {
        /**
         * One handler is shared by every engine this plugin attaches to.
         */
        private val eventHandler: NoOpStreamHandler by lazy {
            NoOpStreamHandler()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        SafeLog.logInfo("SafePlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {}

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        SafeLog.logInfo("SafePlugin", "onAttachedToEngine")
        val methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "fsecure")
        // The application context outlives activities, so asset reads keep working across activity
        // changes.
        val applicationContext = flutterPluginBinding.applicationContext
        methodChannel.setMethodCallHandler(
            SafeMethodHandler(applicationContext)
        )

        val eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "fsecure_event")
        eventChannel.setStreamHandler(eventHandler)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}

}
