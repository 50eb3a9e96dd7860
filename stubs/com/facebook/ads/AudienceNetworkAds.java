// Stand-in for the Facebook Audience Network SDK, an ad service these machines cannot reach: only
// the members this project calls. Ads load at once when they have a placement id, and show by
// calling their listeners as the SDK does.
package com.facebook.ads;

import android.app.Application;
import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    /** True only in a process of the app other than its main one, where the SDK shows its ads. */
    public static boolean isInAdsProcess(Context context) {
        String process = Application.getProcessName();
        String mainProcess = context.getApplicationInfo().processName;
        if (mainProcess == null) mainProcess = context.getPackageName();
        return process != null && !process.equals(mainProcess);
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
