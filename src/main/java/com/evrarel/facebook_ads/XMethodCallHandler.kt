/*
 * Dispatches calls from the "facebook_ads" method channel, mostly to AdsLoader for interstitial
 * and rewarded ads, and also answers platform-version and ad-process queries. The create calls
 * return whatever AdsLoader produces for a placement ID, and the other ad calls identify an ad by
 * a "tag" argument. A missing string argument becomes an empty string instead of raising an error,
 * and unknown method names answer notImplemented.
 */
package com.evrarel.facebook_ads

import android.content.Context
import android.os.Build

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The context given at construction is passed unchanged to every ad that is created.
 */
class XMethodCallHandler(private val context: Context): MethodChannel.MethodCallHandler {
    
    /**
     * The load, show and destroy branches answer null once the loader has been called.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }
            "isInAdsProcess" -> {
                result.success(AppUtils.isInFBAdsProcess(context))
            }
            "newInterstitialAd" -> {
                // An absent placementID is forwarded as "", so AdsLoader's handling of that value
                // decides the reply.
                val placementID = call.argument<String>("placementID") ?: ""
                result.success(AdsLoader.get().newInterstitialAd(context, placementID))
            }
            "loadInterstitialAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.get().loadInterstitialAd(tag)
                // The reply only confirms that the call was dispatched; it carries no load
                // outcome.
                result.success(null)
            }
            "showInterstitialAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.get().showInterstitialAd(tag)
                result.success(null)
            }
            "isInterstitialAdValid" -> {
                val tag = call.argument<String>("tag") ?: ""
                // AdsLoader's answer is passed straight back to Dart.
                result.success(AdsLoader.get().isInterstitialAdValid(tag))
            }
            "destroyInterstitialAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.get().destroyInterstitialAd(tag)
                result.success(null)
            }
            "newRewardedAd" -> {
                val placementID = call.argument<String>("placementID") ?: ""
                result.success(AdsLoader.get().newRewardedAd(context, placementID))
            }
            "loadRewardedAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.get().loadRewardedAd(tag)
                result.success(null)
            }
            "showRewardedAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.get().showRewardedAd(tag)
                result.success(null)
            }
            "isRewardedAdValid" -> {
                val tag = call.argument<String>("tag") ?: ""
                result.success(AdsLoader.get().isRewardedAdValid(tag))
            }
            "destroyRewardedAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.get().destroyRewardedAd(tag)
                result.success(null)
            }
            else -> {
                // Lets the Dart side detect an unsupported method name instead of waiting for a
                // reply.
                result.notImplemented()
            }
        }
    }
}
