// Stand-in for the Flutter engine's Android embedding, which no registry serves: only the members
// that the plugins call, so that a host (the example under example/) can attach them and reach
// their channels.
package io.flutter.plugin.common;

/** The host's end of the channels: each channel hands its handler here under its name. */
public interface BinaryMessenger {
    /** handler is a MethodChannel.MethodCallHandler or an EventChannel.StreamHandler; null clears it. */
    void setMessageHandler(String channel, Object handler);
}
