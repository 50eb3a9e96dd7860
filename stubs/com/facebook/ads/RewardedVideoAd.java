// Stand-in for the Facebook Audience Network SDK, an ad service these machines cannot reach: only
// the members this project calls. Ads load at once when they have a placement id, and show by
// calling their listeners as the SDK does.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends PlacementAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void play(RewardedVideoAdListener listener) {
        listener.onLoggingImpression(this);
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
