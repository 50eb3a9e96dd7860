// Stand-in for the Flutter engine's Android embedding, which no registry serves: only the members
// that the plugins call, so that a host (the example under example/) can attach them and reach
// their channels.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
