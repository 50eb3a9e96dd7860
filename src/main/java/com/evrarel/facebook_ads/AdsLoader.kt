/*
 * Holds Audience Network interstitial and rewarded video ads in two maps keyed by generated tag
 * strings, and turns their SDK callbacks into string maps passed to FacebookAdsPlugin.sendEvent. A
 * caller creates an ad with newInterstitialAd or newRewardedAd and keeps the returned tag. It then
 * calls load, then show once the ad has loaded, and finally destroy, which drops the map entry.
 * Each tag-taking method does nothing, or returns false, for a tag that is unknown or already
 * destroyed. The one instance comes from get(), so all callers share the same maps.
 */
package com.evrarel.facebook_ads

import com.blankj.utilcode.util.LogUtils
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.CacheFlag
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

/**
 * The private constructor means the only instance is the one returned by the companion's get().
 */
class AdsLoader private constructor() {

    /**
     * An entry lasts from newInterstitialAd until destroyInterstitialAd; no other code removes it.
     */
    private val interstitialAds: MutableMap<String, InterstitialAd> by lazy { mutableMapOf<String, InterstitialAd>() }
    private val rewardedAds: MutableMap<String, RewardedVideoAd> by lazy { mutableMapOf<String, RewardedVideoAd>() }


    /**
     * Skips setup when running inside the SDK's own ad process; an exception from initialize is
     * printed and swallowed, so a failure shows up only when later loads fail.
     */
    fun initialize(ctx: Context) {
        if (AudienceNetworkAds.isInAdsProcess(ctx)) return

        LogUtils.e(TAG, "initialize")
        try {
            AudienceNetworkAds.initialize(ctx)
        }catch (e:Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Each call makes a new, unloaded ad under a fresh tag, even when the placement ID repeats.
     */
    fun newInterstitialAd(ctx: Context, placementID: String): String {
        val adTag = UUIDUtils.newUUID()

        val interstitialAd = InterstitialAd(ctx, placementID)
        interstitialAds[adTag] = interstitialAd
        return adTag
    }

    /**
     * The listener captures this ad and adTag, so every event it sends carries the tag the caller
     * holds; each load call attaches a new listener.
     */
    fun loadInterstitialAd(adTag: String) {
        val interstitialAd = interstitialAds[adTag] ?: return
        // Create listeners for the Interstitial Ad
        val interstitialAdListener = object : InterstitialAdListener {
            // Display sends no event; the later dismissal sends the CLOSED action.
            override fun onInterstitialDisplayed(ad: Ad) {}

            override fun onInterstitialDismissed(ad: Ad) {
                LogUtils.d(TAG, "onInterstitialDismissed")
                onInterstitialAdDismissed(interstitialAd, adTag)
            }

            override fun onError(ad: Ad, adError: AdError) {
                LogUtils.d(TAG, "InterstitialAd onAdFailedToLoad: " + adError.errorMessage);
                onInterstitialAdError(interstitialAd, adTag, adError.errorMessage);
            }

            override fun onAdLoaded(ad: Ad) {
                LogUtils.d(TAG, "InterstitialAd onAdLoaded");
                onInterstitialAdLoaded(interstitialAd, adTag);
            }

            override fun onAdClicked(ad: Ad) {
                LogUtils.d(TAG, "onAdClicked")
                onInterstitialAdClicked(interstitialAd, adTag)
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
                LogUtils.d(TAG, "onLoggingImpression")
                onInterstitialAdImpression(interstitialAd, adTag)
            }
        }

        // CacheFlag.ALL asks the SDK to cache every kind of asset before reporting the ad loaded.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withCacheFlags(CacheFlag.ALL)
                        .withAdListener(interstitialAdListener)
                        .build())
    }

    /**
     * An ad that has not loaded yet is not shown and sends no event; an exception from show is
     * printed and swallowed.
     */
    fun showInterstitialAd(adTag: String) {
        val ad = interstitialAds[adTag] ?: return

        try {
            if (ad.isAdLoaded) {
                ad.show()
            }
        } catch (e:Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Valid means loaded right now; an unknown or destroyed tag gives false.
     */
    fun isInterstitialAdValid(adTag: String): Boolean {
        val ad = interstitialAds[adTag]
        return ad?.isAdLoaded ?: false
    }

    /**
     * Removing the entry before destroy makes any later call with this tag a no-op.
     */
    fun destroyInterstitialAd(adTag: String) {
        val ad = interstitialAds.remove(adTag)
        ad?.destroy()
    }


    fun newRewardedAd(ctx: Context, placementID: String): String {
        val adTag = UUIDUtils.newUUID()

        val rewardedAd = RewardedVideoAd(ctx, placementID)
        rewardedAds[adTag] = rewardedAd
        return adTag
    }

    fun loadRewardedAd(adTag: String) {
        val rewardedAd = rewardedAds[adTag] ?: return

        // Create listeners for the Rewarded Video Ads
        val rewardedAdListener = object : RewardedVideoAdListener {
            // A null error still sends an error event, with an empty errMsg, so the event map
            // holds only strings.
            override fun onError(ad: Ad?, error: AdError?) {
                LogUtils.d(TAG, "error:" + error?.toString())
                if (error == null)
                    onRewardedAdError(rewardedAd, adTag, "")
                else
                    onRewardedAdError(rewardedAd, adTag, error.errorMessage ?: "")
            }

            override fun onAdLoaded(ad: Ad?) {
                LogUtils.d(TAG, "onAdLoaded")
                onRewardedAdLoaded(rewardedAd, adTag)
            }

            override fun onAdClicked(ad: Ad?) {
                LogUtils.d(TAG, "onAdClicked")
                onRewardedAdClicked(rewardedAd, adTag)
            }

            override fun onLoggingImpression(ad: Ad?) {
                LogUtils.d(TAG, "onLoggingImpression")
                onRewardedAdImpression(rewardedAd, adTag)
            }

            override fun onRewardedVideoClosed() {
                LogUtils.d(TAG, "onRewardedVideoClosed")
                onRewardedAdClosed(rewardedAd, adTag)
            }

            // Completion sends the REWARDED action and closing sends CLOSED, so one showing can
            // produce both events.
            override fun onRewardedVideoCompleted() {
                LogUtils.d(TAG, "onRewardedVideoCompleted")
                onRewardedAdCompleted(rewardedAd, adTag)
            }
        }

        // Unlike the interstitial load, no cache flags are set here.
        rewardedAd.loadAd(rewardedAd.buildLoadAdConfig().withAdListener(rewardedAdListener).build())
    }

    fun showRewardedAd(adTag: String) {
        val ad = rewardedAds[adTag] ?: return

        try {
            if (ad.isAdLoaded) {
                ad.show()
            }
        } catch (e:Throwable) {
            e.printStackTrace()
        }
    }

    fun isRewardedAdValid(adTag: String): Boolean {
        val ad = rewardedAds[adTag]
        return ad?.isAdLoaded ?: false
    }

    fun destroyRewardedAd(adTag: String) {
        val ad = rewardedAds.remove(adTag)
        ad?.destroy()
    }

    /**
     * The ad parameter is not read here or in the other event builders; for example, a loaded
     * interstitial sends {type="10", action="10", tag=adTag}.
     */
    private fun onInterstitialAdLoaded(ad: InterstitialAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_INTERSTITIAL
        eventInfo["action"] = ADSUtils.AD_ACTION_LOADED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    /**
     * Error events are the only ones that add an "errMsg" key.
     */
    private fun onInterstitialAdError(ad: InterstitialAd, tag: String, errMsg: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_INTERSTITIAL
        eventInfo["action"] = ADSUtils.AD_ACTION_ERROR
        eventInfo["tag"] = tag
        eventInfo["errMsg"] = errMsg
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onInterstitialAdClicked(ad: InterstitialAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_INTERSTITIAL
        eventInfo["action"] = ADSUtils.AD_ACTION_CLICKED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onInterstitialAdImpression(ad: InterstitialAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_INTERSTITIAL
        eventInfo["action"] = ADSUtils.AD_ACTION_IMPRESSION
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onInterstitialAdDismissed(ad: InterstitialAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_INTERSTITIAL
        eventInfo["action"] = ADSUtils.AD_ACTION_CLOSED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onRewardedAdLoaded(ad: RewardedVideoAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_REWARDED_VIDEO
        eventInfo["action"] = ADSUtils.AD_ACTION_LOADED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onRewardedAdError(ad: RewardedVideoAd, tag: String, errMsg: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_REWARDED_VIDEO
        eventInfo["action"] = ADSUtils.AD_ACTION_ERROR
        eventInfo["tag"] = tag
        eventInfo["errMsg"] = errMsg
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onRewardedAdClicked(ad: RewardedVideoAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_REWARDED_VIDEO
        eventInfo["action"] = ADSUtils.AD_ACTION_CLICKED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onRewardedAdImpression(ad: RewardedVideoAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_REWARDED_VIDEO
        eventInfo["action"] = ADSUtils.AD_ACTION_IMPRESSION
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    private fun onRewardedAdClosed(ad: RewardedVideoAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_REWARDED_VIDEO
        eventInfo["action"] = ADSUtils.AD_ACTION_CLOSED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    /**
     * Completion uses action "15", which the interstitial listener never sends.
     */
    private fun onRewardedAdCompleted(ad: RewardedVideoAd, tag: String) {
        val eventInfo = mutableMapOf<String, String>()

        eventInfo["type"] = ADSUtils.AD_TYPE_REWARDED_VIDEO
        eventInfo["action"] = ADSUtils.AD_ACTION_REWARDED
        eventInfo["tag"] = tag
        FacebookAdsPlugin.sendEvent(eventInfo)
    }

    companion object {

        /**
         * Built on the first get() call; Kotlin's default lazy is synchronized, so concurrent
         * first calls still share one instance.
         */
        private val instance: AdsLoader by lazy { AdsLoader() }


        fun get(): AdsLoader {
            return instance
        }
        private const val TAG = "AdsLoader"
    }
}
