/*
 * Routes calls from the Flutter method channel to the Facebook ads loader singleton and replies
 * through the channel result. Create calls take a "placementID" argument and reply with whatever
 * AdsLoader returns. The other calls pass a "tag" argument to the matching AdsLoader method. Load,
 * show and destroy reply null right after delegating, so their reply carries no outcome.
 */
package ads.facebook

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The context is kept because the two create calls hand it to AdsLoader; the other calls need only
 * the tag.
 */
class FacebookAdsMethodHandler(private val context: Context) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every branch replies exactly once, through either success or notImplemented for unknown
        // method names, since the channel expects one reply per call.
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${android.os.Build.VERSION.RELEASE}")

            "isInAdsProcess" -> {
                result.success(AudienceNetworkHelper.isInAdsProcess(context))
            }

            "newInterstitialAd" -> {
                // A missing placementID becomes an empty string rather than null, so AdsLoader
                // always receives a non-null id.
                val placementId = call.argument<String>("placementID") ?: ""
                result.success(AdsLoader.getInstance().createInterstitialAd(context, placementId))
            }

            "isInterstitialAdValid" -> {
                // A missing tag is passed on as an empty string; the same default applies in every
                // tag-based branch below.
                val tag = call.argument<String>("tag") ?: ""
                result.success(AdsLoader.getInstance().isInterstitialAdLoaded(tag))
            }

            "loadInterstitialAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.getInstance().loadInterstitialAd(tag)
                // Replies null once loadInterstitialAd returns, so the reply says nothing about
                // whether loading succeeded.
                result.success(null)
            }

            "showInterstitialAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.getInstance().showInterstitialAd(tag)
                result.success(null)
            }

            "destroyInterstitialAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.getInstance().destroyInterstitialAd(tag)
                result.success(null)
            }

            "isRewardedAdValid" -> {
                val tag = call.argument<String>("tag") ?: ""
                result.success(AdsLoader.getInstance().isRewardedAdLoaded(tag))
            }

            "newRewardedAd" -> {
                val placementId = call.argument<String>("placementID") ?: ""
                result.success(AdsLoader.getInstance().createRewardedAd(context, placementId))
            }

            "loadRewardedAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.getInstance().loadRewardedAd(tag)
                result.success(null)
            }

            "showRewardedAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.getInstance().showRewardedAd(tag)
                result.success(null)
            }

            "destroyRewardedAd" -> {
                val tag = call.argument<String>("tag") ?: ""
                AdsLoader.getInstance().destroyRewardedAd(tag)
                result.success(null)
            }

            else -> result.notImplemented()
        }
    }
}
