/*
 * Registers a Flutter plugin that serves decryption calls on the "fsecure" method channel and
 * pushes native events to Dart on the "fsecure_event" event channel. The legacy registerWith path
 * and the embedding-v2 onAttachedToEngine path build the same two channels. One companion-held
 * XStreamHandler is shared by every registration, so sendEvent reaches whichever Dart listener
 * subscribed last. The current Activity sits in a companion field that is set on registration or
 * activity attach and cleared on detach, so getActivity can return null.
 */
package com.evrarel.support.fsecure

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

class FsecurePlugin : FlutterPlugin, ActivityAware {

    companion object {
        private const val TAG = "SafePlugin"

        /**
         * Static so that other native code can reach the host Activity through getActivity. It is
         * null before attach and after onDetachedFromActivity, and it is left as is across
         * config-change detaches.
         */
        private var attachedActivity: Activity? = null

        private val streamHandler = XStreamHandler()

        fun getActivity(): Activity? {
            return attachedActivity
        }

        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {
            LogUtils.e(TAG, "registerWith")
            attachedActivity = registrar.activity()
            val channel = MethodChannel(registrar.messenger(), "fsecure")
            channel.setMethodCallHandler(XMethodCallHandler(registrar.activeContext()))

            val eventChannel = EventChannel(registrar.messenger(), "fsecure_event")
            eventChannel.setStreamHandler(streamHandler)
        }

        @JvmStatic
        fun sendEvent(event: Any) {
            streamHandler.sendEvent(event)
        }

        @JvmStatic
        fun sendEventX(event: Any) {
            // Posts to the main looper before emitting, for callers on background threads.
            // sendEvent emits directly on the calling thread.
            Handler(Looper.getMainLooper()).post { sendEvent(event) }
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        LogUtils.e(TAG, "onAttachedToEngine")
        val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "fsecure")
        channel.setMethodCallHandler(XMethodCallHandler(flutterPluginBinding.applicationContext))

        val eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "fsecure_event")
        eventChannel.setStreamHandler(streamHandler)
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromActivity() {
        attachedActivity = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachedActivity = binding.activity
        LogUtils.e(TAG, "onAttachedToActivity")
    }

}
