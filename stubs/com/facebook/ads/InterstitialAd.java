// Stand-in for the Facebook Audience Network SDK, an ad service these machines cannot reach: only
// the members this project calls. Ads load at once when they have a placement id, and show by
// calling their listeners as the SDK does.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends PlacementAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    @Override
    void play(InterstitialAdListener listener) {
        listener.onInterstitialDisplayed(this);
        listener.onLoggingImpression(this);
        listener.onInterstitialDismissed(this);
    }
}
