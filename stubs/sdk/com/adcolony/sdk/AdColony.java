// Stand-in for the AdColony SDK (com.adcolony:sdk), an ad service not rebuilt here: no request is ever filled.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        return false;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        return true;
    }
}
