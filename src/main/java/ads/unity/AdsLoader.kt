/*
 * Wraps the Unity Ads SDK for the Flutter plugin, using the activity that UnityAdsPlugin holds to
 * initialize the SDK and show placements. It also listens to SDK callbacks and turns them into
 * maps sent to Dart through UnityAdsPlugin.sendEvent. Each map has "type" "10" and an "action"
 * code chosen by the callback: "10" for ready, "11" for error, "15" for completed, and "14" after
 * a completed or skipped ad.
 */
package ads.unity

import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds

class AdsLoader : IUnityAdsListener {

    companion object {
        /**
         * Single shared instance, created on first use; it is also the listener added to the SDK.
         */
        val instance: AdsLoader by lazy {
            AdsLoader()
        }
    }

    /**
     * Returns at once when no activity is attached, so a call before onAttachedToActivity leaves
     * the SDK uninitialized and this listener unregistered.
     */
    fun initialize(gameID: String) {
        val activity = UnityAdsPlugin.activity ?: return
        UnityAdsLog.logInfo("AdsLoader", "initialize")
        UnityAds.initialize(activity, gameID)
        UnityAds.addListener(this)
    }

    fun isReady(placementId: String): Boolean {
        return UnityAds.isReady(placementId)
    }

    /**
     * Returns true only when an activity is attached and the placement is ready; true means show
     * was requested, not that the ad finished.
     */
    fun show(placementId: String): Boolean {
        val activity = UnityAdsPlugin.activity ?: return false
        if (UnityAds.isReady(placementId)) {
            UnityAds.show(activity, placementId)
            return true
        }
        return false
    }

    override fun onUnityAdsReady(placementId: String) {
        UnityAdsLog.logInfo("AdsLoader", "onUnityAdsReady: $placementId")
        val event = linkedMapOf(
            "type" to "10",
            "action" to "10",
            "placementId" to placementId,
        )
        UnityAdsPlugin.sendEvent(event)
    }

    override fun onUnityAdsStart(placementId: String) {
        UnityAdsLog.logInfo("AdsLoader", "onUnityAdsStart: $placementId")
    }

    override fun onUnityAdsFinish(placementId: String, result: UnityAds.FinishState) {
        UnityAdsLog.logInfo("AdsLoader", "onUnityAdsFinish: $placementId")
        // A completed ad sends action 15 followed by the closed event, a skipped ad sends only the
        // closed event, and any other state sends nothing.
        when (result) {
            UnityAds.FinishState.COMPLETED -> {
                val event = linkedMapOf(
                    "type" to "10",
                    "action" to "15",
                    "placementId" to placementId,
                )
                UnityAdsPlugin.sendEvent(event)

                sendClosedEvent(placementId)
            }

            UnityAds.FinishState.SKIPPED -> {
                sendClosedEvent(placementId)
            }

            else -> {}
        }
    }

    override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
        UnityAdsLog.logInfo("AdsLoader", "onUnityAdsError error:${error} message:${message}")
        // Error events carry an empty tag and the SDK message instead of a placementId.
        val event = linkedMapOf(
            "type" to "10",
            "action" to "11",
            "tag" to "",
            "errMsg" to message,
        )
        UnityAdsPlugin.sendEvent(event)
    }


    private fun sendClosedEvent(placementId: String) {
        val event = linkedMapOf(
            "type" to "10",
            "action" to "14",
            "placementId" to placementId,
        )
        UnityAdsPlugin.sendEvent(event)
    }
}
