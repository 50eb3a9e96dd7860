// Stand-in for the Facebook Audience Network SDK, an ad service these machines cannot reach: only
// the members this project calls. Ads load at once when they have a placement id, and show by
// calling their listeners as the SDK does.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
