// Stand-in for the Facebook Audience Network SDK, an ad service these machines cannot reach: only
// the members this project calls. Ads load at once when they have a placement id, and show by
// calling their listeners as the SDK does.
package com.facebook.ads;

/** What interstitial and rewarded ads share: a placement, a listener and whether the ad is loaded. */
public abstract class PlacementAd<L extends AdListener> implements Ad {
    private final String placementId;
    private L listener;
    private boolean loaded;

    PlacementAd(String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig<L> buildLoadAdConfig() {
        return new LoadAdConfig<>();
    }

    public void loadAd(LoadAdConfig<L> config) {
        listener = config.listener;
        if (placementId == null || placementId.isEmpty()) {
            loaded = false;
            listener.onError(this, new AdError("Invalid placement id: it is empty"));
            return;
        }
        loaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /** A loaded ad plays once; it is then no longer loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        play(listener);
    }

    abstract void play(L listener);

    public void destroy() {
        loaded = false;
        listener = null;
    }

    /** The load settings and their builder. */
    public static final class LoadAdConfig<L extends AdListener> {
        private L listener;

        public LoadAdConfig<L> withCacheFlags(CacheFlag flags) {
            return this;
        }

        public LoadAdConfig<L> withAdListener(L listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig<L> build() {
            return this;
        }
    }
}
