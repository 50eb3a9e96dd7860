// Stand-in for the Flutter engine's Android embedding, which no registry serves: only the members
// that the plugins call, so that a host (the example under example/) can attach them and reach
// their channels.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
