// Stand-in for Unity Ads, an ad service whose version these calls belong to no registry serves:
// only the members this project calls. Callbacks are posted on the main looper, as the SDK does.
package com.unity3d.ads;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

public final class UnityAds {
    public enum FinishState { SKIPPED, COMPLETED }

    public enum UnityAdsError { INVALID_ARGUMENT }

    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    /** The application that initialized the SDK: its state lives as long as that app's process. */
    private static Application initializedFor;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId) {
        if (gameId == null || gameId.isEmpty()) {
            post(listener -> listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Game id is empty"));
            return;
        }
        initializedFor = activity.getApplication();
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    /** Once initialized with a game id, every placement with a name is ready. */
    public static boolean isReady(String placementId) {
        return initializedFor != null && initializedFor == ActivityThread.currentApplication()
                && placementId != null && !placementId.isEmpty();
    }

    /** Shows a ready placement to its end; it is then ready again. */
    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) return;
        post(listener -> {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            listener.onUnityAdsReady(placementId);
        });
    }

    private static void post(Consumer<IUnityAdsListener> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (IUnityAdsListener listener : new ArrayList<>(listeners)) callback.accept(listener);
        });
    }
}
