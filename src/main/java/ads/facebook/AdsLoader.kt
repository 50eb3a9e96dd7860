/*
 * Keeps Audience Network interstitial and rewarded video ads in two maps keyed by generated string
 * tags, and reports their lifecycle to the Flutter side as event maps. A caller creates an ad to
 * get its tag, loads it by tag, shows it once loaded, and destroys it when done. The tag is the
 * only handle shared between these calls. SDK listener callbacks turn into calls to
 * FacebookAdsPlugin.sendEvent carrying the same tag, so the receiver can match each event to its
 * ad. Every public method ignores a tag that is not in the matching map.
 */
package ads.facebook

import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class AdsLoader private constructor() {
    /**
     * Tag to ad map filled by createInterstitialAd and emptied by destroyInterstitialAd. The
     * rewarded map below works the same way.
     */
    private val interstitialAds: MutableMap<String, InterstitialAd> by lazy { mutableMapOf<String, InterstitialAd>() }
    private val rewardedAds: MutableMap<String, RewardedVideoAd> by lazy { mutableMapOf<String, RewardedVideoAd>() }

    companion object {
        /**
         * The default Kotlin lazy is synchronized, so concurrent first calls to getInstance still
         * share one instance.
         */
        private val instanceHolder by lazy { AdsLoader() }
        fun getInstance(): AdsLoader {
            return instanceHolder
        }
    }

    fun initialize(ctx: Context) {
        // Returns before initializing when the SDK reports that the current process is its own ad
        // process, so initialization runs only in the app's process.
        if (AudienceNetworkAds.isInAdsProcess(ctx)) return

        FacebookAdsLog.logEvent("AdsLoader", "initialize")
        // Any Throwable from SDK initialization is printed and swallowed, and the caller is never
        // told it failed.
        try {
            AudienceNetworkAds.initialize(ctx)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun loadInterstitialAd(adTag: String) {
        // An unknown or destroyed tag returns without loading and without sending any event.
        val interstitialAd = interstitialAds[adTag] ?: return

        // A new listener is built on every load call. It captures this ad and its tag so that each
        // callback is reported under the tag the caller holds.
        val adListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {}
            override fun onAdClicked(ad: Ad) {
                FacebookAdsLog.logInfo("AdsLoader", "onAdClicked")
                sendInterstitialClicked(interstitialAd, tag = adTag)
            }

            override fun onAdLoaded(ad: Ad) {
                FacebookAdsLog.logInfo("AdsLoader", "InterstitialAd onAdLoaded")
                sendInterstitialLoaded(interstitialAd, tag = adTag)
            }

            override fun onError(ad: Ad, adError: AdError) {
                FacebookAdsLog.logInfo("AdsLoader", "InterstitialAd onAdFailedToLoad: ${adError.errorMessage}")
                sendInterstitialError(interstitialAd, tag = adTag, adError.errorMessage)
            }

            override fun onInterstitialDismissed(ad: Ad) {
                FacebookAdsLog.logInfo("AdsLoader", "onInterstitialDismissed")
                sendInterstitialDismissed(interstitialAd, tag = adTag)
            }

            override fun onLoggingImpression(ad: Ad) {
                FacebookAdsLog.logInfo("AdsLoader", "onLoggingImpression")
                sendInterstitialImpression(interstitialAd, tag = adTag)
            }

        }
        // Only interstitials request CacheFlag.ALL; the rewarded load config sets just the
        // listener.
        val adConfig = interstitialAd.buildLoadAdConfig()
                .withCacheFlags(CacheFlag.ALL)
                .withAdListener(adListener)
                .build()
        interstitialAd.loadAd(adConfig)
    }

    fun loadRewardedAd(adTag: String) {
        val rewardedVideoAd = rewardedAds[adTag] ?: return

        val adListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoCompleted() {
                FacebookAdsLog.logInfo("AdsLoader", "onRewardedVideoCompleted")
                sendRewardedCompleted(rewardedVideoAd, tag = adTag)
            }

            override fun onAdClicked(ad: Ad?) {
                FacebookAdsLog.logInfo("AdsLoader", "onAdClicked")
                sendRewardedClicked(rewardedVideoAd, tag = adTag)
            }

            override fun onAdLoaded(ad: Ad?) {
                FacebookAdsLog.logInfo("AdsLoader", "onAdLoaded")
                sendRewardedLoaded(rewardedVideoAd, tag = adTag)
            }

            override fun onError(ad: Ad?, error: AdError?) {
                FacebookAdsLog.logInfo("AdsLoader", "error:${error?.toString()}")
                // A null error is reported with an empty errMsg rather than being dropped.
                sendRewardedError(rewardedVideoAd, tag = adTag, error?.errorMessage ?: "")
            }

            override fun onRewardedVideoClosed() {
                FacebookAdsLog.logInfo("AdsLoader", "onRewardedVideoClosed")
                sendRewardedClosed(rewardedVideoAd, tag = adTag)
            }

            override fun onLoggingImpression(ad: Ad?) {
                FacebookAdsLog.logInfo("AdsLoader", "onLoggingImpression")
                sendRewardedImpression(rewardedVideoAd, tag = adTag)
            }
        }
        val adConfig = rewardedVideoAd.buildLoadAdConfig().withAdListener(adListener).build()
        rewardedVideoAd.loadAd(adConfig)
    }

    fun showRewardedAd(adTag: String) {
        try {
            // Shows only when the SDK reports the ad as loaded. For a missing tag or an ad that is
            // not loaded, nothing is shown and no event is sent, so callers should wait for the
            // loaded event or check isRewardedAdLoaded.
            if (rewardedAds[adTag]?.isAdLoaded == true)
                rewardedAds[adTag]?.show();
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun showInterstitialAd(adTag: String) {
        try {
            if (interstitialAds[adTag]?.isAdLoaded == true)
                interstitialAds[adTag]?.show();
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        
    }

    fun destroyInterstitialAd(adTag: String) {
      // Removes the entry before destroying it, so later calls with this tag fall through as
      // unknown. An unknown tag is a no-op.
      val ad = interstitialAds.remove(adTag);
      ad?.destroy();
    }

      fun createInterstitialAd(ctx: Context, placementID: String): String {
      // The returned tag is the key every other method uses for this ad. Creating an ad does not
      // load it.
      val tag = UuidUtil.generateUuid();
      interstitialAds[tag] = InterstitialAd(ctx, placementID);
      return tag;
    }


    fun destroyRewardedAd(adTag: String) {
      val ad = rewardedAds.remove(adTag);
      ad?.destroy();
    }

    fun createRewardedAd(ctx: Context, placementID: String): String {
      val tag = UuidUtil.generateUuid();
      rewardedAds[tag] = RewardedVideoAd(ctx, placementID);
      return tag;
    }

    fun isInterstitialAdLoaded(adTag: String): Boolean {
        // False for unknown tags as well as for ads that are not loaded.
        return interstitialAds[adTag]?.isAdLoaded ?: false
    }

    fun isRewardedAdLoaded(adTag: String): Boolean {
      return rewardedAds[adTag]?.isAdLoaded ?: false
  }

    /**
     * Each event is a map of type, action and tag. Type is "11" for rewarded and "10" for
     * interstitial. Action is "10" loaded, "11" error (with errMsg), "12" clicked, "13"
     * impression, "14" closed or dismissed, and "15" rewarded completion.
     */
    private fun sendRewardedLoaded(ad: RewardedVideoAd, tag: String) {
        val params = mutableMapOf(
                "type" to "11",
                "action" to "10",
                "tag" to tag
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendRewardedImpression(ad: RewardedVideoAd, tag: String) {
        val params = mutableMapOf(
            "type" to "11",
            "action" to "13",
            "tag" to tag
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendRewardedClosed(ad: RewardedVideoAd, tag: String) {
        val params = mutableMapOf(
                "type" to "11",
                "action" to "14",
                "tag" to tag
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendRewardedClicked(ad: RewardedVideoAd, tag: String) {
        val params = mutableMapOf(
                "type" to "11",
                "action" to "12",
                "tag" to tag
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendRewardedError(ad: RewardedVideoAd, tag: String, errMsg: String) {
        val params = mutableMapOf(
                "type" to "11",
                "action" to "11",
                "tag" to tag,
                "errMsg" to errMsg
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendRewardedCompleted(ad: RewardedVideoAd, tag: String) {
        val params = mutableMapOf(
            "type" to "11",
            "action" to "15",
            "tag" to tag,
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendInterstitialLoaded(ad: InterstitialAd, tag: String) {
        val params = mutableMapOf(
                "type" to "10",
                "action" to "10",
                "tag" to tag,
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    /**
     * Unlike the rewarded error path, errMsg here is taken straight from the SDK's AdError.
     */
    private fun sendInterstitialError(ad: InterstitialAd, tag: String, errMsg: String) {
        val params = mutableMapOf(
                "type" to "10",
                "action" to "11",
                "tag" to tag,
                "errMsg" to errMsg
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendInterstitialImpression(ad: InterstitialAd, tag: String) {
        val params = mutableMapOf(
            "type" to "10",
            "action" to "13",
            "tag" to tag,
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendInterstitialDismissed(ad: InterstitialAd, tag: String) {
        val params = mutableMapOf(
                "type" to "10",
                "action" to "14",
                "tag" to tag,
        )
        FacebookAdsPlugin.sendEvent(params);
    }

    private fun sendInterstitialClicked(ad: InterstitialAd, tag: String) {
        val params = mutableMapOf(
                "type" to "10",
                "action" to "12",
                "tag" to tag,
        )
        FacebookAdsPlugin.sendEvent(params);
    }
}
