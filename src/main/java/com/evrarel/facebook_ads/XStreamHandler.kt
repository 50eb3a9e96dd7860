/*
 * Keeps the sink from the latest Dart listener and forwards events to it; events sent while no
 * sink is held are dropped.
 */
package com.evrarel.facebook_ads

import io.flutter.plugin.common.EventChannel

class XStreamHandler: EventChannel.StreamHandler {

    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // A new listener replaces any previous sink.
        eventSink = events
    }

    fun sendEvent(event: Any) {
        eventSink?.success(event)
    }

    override fun onCancel(arguments: Any?) {
    }
}
