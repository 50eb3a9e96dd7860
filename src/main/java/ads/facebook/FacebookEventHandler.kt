/*
 * Keeps the event sink Dart supplies when it listens and forwards events to it, dropping them
 * while no listener has arrived.
 */
package ads.facebook

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink

class FacebookEventHandler : EventChannel.StreamHandler {

    private var sink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventSink?) {
        sink = events
    }

    override fun onCancel(arguments: Any?) {
    }

    fun sendEvent(event: Any) {
        if (sink != null) {
            sink!!.success(event)
        }
    }
}
