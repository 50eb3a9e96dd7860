/*
 * Passes through to the SDK's check of whether the current process is its ad process.
 */
package ads.facebook

import android.content.Context
import com.facebook.ads.AudienceNetworkAds

object AudienceNetworkHelper {
    fun isInAdsProcess(ctx: Context): Boolean {
        return AudienceNetworkAds.isInAdsProcess(ctx)
    }
}
