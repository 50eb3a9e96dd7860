/*
 * Keeps the sink of the most recent Dart listener and forwards events to it. Events sent before
 * any listener subscribes are dropped.
 */
package com.evrarel.support.fsecure

import io.flutter.plugin.common.EventChannel

class XStreamHandler : EventChannel.StreamHandler {

    private var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        this.eventSink = events
    }

    fun sendEvent(event: Any) {
        eventSink?.success(event)
    }

    override fun onCancel(arguments: Any?) {
    }

}
