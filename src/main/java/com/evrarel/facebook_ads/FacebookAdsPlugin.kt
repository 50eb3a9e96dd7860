/*
 * Serves as the Flutter plugin entry under both the V1 and V2 embeddings. Each path initializes
 * AdsLoader, routes the "facebook_ads" method channel to an XMethodCallHandler, and attaches the
 * "facebook_ads_event" event channel to one shared XStreamHandler. The companion keeps the current
 * activity and the stream handler as process-wide state that all plugin instances share. Native
 * code pushes events to Dart through sendEvent, or through sendEventX to post them onto the main
 * looper first.
 */
package com.evrarel.facebook_ads

import com.blankj.utilcode.util.LogUtils
import android.app.Activity
import android.os.Handler
import android.os.Looper

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/** FacebookAdsPlugin */
class FacebookAdsPlugin: FlutterPlugin, ActivityAware {
    
  companion object {

    private const val TAG = "FlutterAdsPlugin"
    /**
     * Set by registerWith or onAttachedToActivity and cleared only by onDetachedFromActivity, so
     * it is null while no activity is attached.
     */
    private var attachedActivity: Activity? = null
    
    /**
     * A single instance is used, so events always go to whichever Dart listener subscribed most
     * recently.
     */
    private val streamHandler: XStreamHandler = XStreamHandler()
    
    /** Plugin registration for V1 embedding. */
    @JvmStatic
    fun registerWith(registrar: PluginRegistry.Registrar) {
        LogUtils.e(TAG, "registerWith")
        attachedActivity = registrar.activity()
        AdsLoader.get().initialize(registrar.activeContext())
        val channel = MethodChannel(registrar.messenger(), "facebook_ads")
        channel.setMethodCallHandler(XMethodCallHandler(registrar.activeContext()))
        
        val eventChannel = EventChannel(registrar.messenger(), "facebook_ads_event")
        eventChannel.setStreamHandler(streamHandler)
    }
    
    @JvmStatic
    fun sendEvent(event: Any) {
        streamHandler.sendEvent(event)
    }

      fun getActivity(): Activity? {
          return attachedActivity
      }

      /** Sends the event on the main thread. */
      @JvmStatic
      fun sendEventX(event: Any) {
          val mainHandler = Handler(Looper.getMainLooper())
          // Posting to the main looper makes the sink be called on the platform thread, which
          // Flutter channels expect, even when the caller runs on a background thread.
          mainHandler.post { sendEvent(event) }
      }
  }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        LogUtils.e(TAG, "onAttachedToEngine")
        AdsLoader.get().initialize(flutterPluginBinding.applicationContext)
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "facebook_ads")
        // The handler receives the application context rather than an activity, and passes it to
        // ad creation.
        channel.setMethodCallHandler(XMethodCallHandler(flutterPluginBinding.applicationContext))
        
        val eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "facebook_ads_event")
        eventChannel.setStreamHandler(streamHandler)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }
    
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachedActivity = binding.activity
        LogUtils.e(TAG, "onAttachedToActivity")
    }
    
    override fun onDetachedFromActivity() {
        attachedActivity = null
    }

    /**
     * Nothing is changed here, so attachedActivity keeps its current value across a configuration
     * change.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }
    
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }
}
