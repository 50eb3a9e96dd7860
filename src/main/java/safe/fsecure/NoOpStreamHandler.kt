/*
 * Event stream handler that accepts listen and cancel requests but never emits any events.
 */
package safe.fsecure

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink

class NoOpStreamHandler : EventChannel.StreamHandler {

    override fun onListen(arguments: Any?, events: EventSink?) {
    }

    override fun onCancel(arguments: Any?) {
    }
}
