/*
 * Keeps the sink Dart provides on listen and forwards each event to it; events sent before anyone
 * listens are dropped.
 */
package ads.unity

import io.flutter.plugin.common.EventChannel

class UnityEventHandler : EventChannel.StreamHandler {

    private var sink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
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
