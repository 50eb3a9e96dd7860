/*
 * Routes Unity ads method calls from Dart to the AdsLoader singleton: initialize with a game id,
 * show a placement, or check readiness. Any other method name gets notImplemented.
 */
package ads.unity

import android.content.Context
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class UnityMethodHandler(context: Context) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initializeAds" -> {
                val gameId = call.argument<String>("gameId") ?: ""
                AdsLoader.instance.initialize(gameId)
                // Replies null even when initialize returned early for lack of an activity, so
                // Dart cannot tell whether the SDK started.
                result.success(null)
            }

            "showUnityAd" -> {
                val placementId = call.argument<String>("placementId") ?: ""
                // Replies with the Boolean from show, which is false when no activity is attached
                // or the placement is not ready.
                result.success(AdsLoader.instance.show(placementId))
            }

            "isUnityAdReady" -> {
                val placementId = call.argument<String>("placementId") ?: ""
                result.success(AdsLoader.instance.isReady(placementId))
            }

            else -> result.notImplemented()
        }
    }
}
