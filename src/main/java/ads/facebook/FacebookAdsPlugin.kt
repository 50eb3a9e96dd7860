/*
 * Flutter plugin entry for Facebook ads. When attached to an engine, it initializes the ads loader
 * with the application context. It then registers a method handler on "facebook_ads" and a shared
 * event stream on "facebook_ads_event". Native code pushes events to Dart through the static
 * sendEvent, which forwards to the one lazily created event handler. The activity and detach
 * callbacks only log or do nothing.
 */
package ads.facebook

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

class FacebookAdsPlugin : FlutterPlugin, ActivityAware {

    companion object {

        /**
         * Held in the companion so sendEvent works without a plugin instance; one handler serves
         * every engine this plugin attaches to.
         */
        private val eventHandler: FacebookEventHandler by lazy {
            FacebookEventHandler()
        }

        /**
         * Events sent before Dart starts listening are dropped by the handler.
         */
        fun sendEvent(event: Any) {
            eventHandler.sendEvent(event)
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        FacebookAdsLog.logEvent("FlutterAdsPlugin", "onAttachedToActivity")
    }

    override fun onDetachedFromActivity() {}

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        FacebookAdsLog.logEvent("FlutterAdsPlugin", "onAttachedToEngine")

        // Runs before the channels are registered, so AdsLoader is initialized before any method
        // call can reach it.
        AdsLoader.getInstance().initialize(flutterPluginBinding.applicationContext)

        val methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "facebook_ads")
        methodChannel.setMethodCallHandler(FacebookAdsMethodHandler(flutterPluginBinding.applicationContext))

        val eventChannel =
            EventChannel(flutterPluginBinding.binaryMessenger, "facebook_ads_event")
        eventChannel.setStreamHandler(eventHandler)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {}

    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
}
