// Stand-in for Unity Ads, an ad service whose version these calls belong to no registry serves:
// only the members this project calls. Callbacks are posted on the main looper, as the SDK does.
package com.unity3d.ads;

public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}
