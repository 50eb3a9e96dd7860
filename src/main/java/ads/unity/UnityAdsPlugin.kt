/*
 * Flutter plugin entry for Unity ads. On engine attach it registers a method handler on
 * "unity_ads" and a shared event stream on "unity_ads_event". The companion tracks the current
 * activity, which AdsLoader reads to initialize and show ads, so those calls only work while an
 * activity is attached. Native callbacks reach Dart through the static sendEvent, which forwards
 * to the one lazily created event handler.
 */
package ads.unity

import android.app.Activity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class UnityAdsPlugin : FlutterPlugin, ActivityAware {

    companion object {
        /**
         * Set in onAttachedToActivity and onReattachedToActivityForConfigChanges, cleared in
         * onDetachedFromActivityForConfigChanges and onDetachedFromActivity; AdsLoader skips
         * initialize and show while it is null.
         */
        var activity: Activity? = null
            private set

        /**
         * Kept in the companion so AdsLoader can send events without holding a plugin instance.
         */
        private val eventHandler: UnityEventHandler by lazy {
            UnityEventHandler()
        }

        fun sendEvent(event: Any) {
            eventHandler.sendEvent(event)
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        UnityAdsLog.logInfo("UnityAdsPlugin", "onAttachedToEngine")
        val methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "unity_ads")
        val applicationContext = flutterPluginBinding.applicationContext
        // Only the method handler gets a context; the activity the SDK needs comes from the
        // companion field instead.
        methodChannel.setMethodCallHandler(UnityMethodHandler(applicationContext))

        val eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "unity_ads_event")
        eventChannel.setStreamHandler(eventHandler)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        UnityAdsLog.logInfo("UnityAdsPlugin", "onAttachedToActivity")
    }

    /**
     * Because the activity is cleared during a configuration change too, a show call made then
     * returns false until the activity is reattached.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }
}
