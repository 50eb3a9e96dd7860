// Stand-in for the Facebook Audience Network SDK, an ad service these machines cannot reach: only
// the members this project calls. Ads load at once when they have a placement id, and show by
// calling their listeners as the SDK does.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
