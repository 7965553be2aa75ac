// Stand-in for the Unity Ads SDK 3.x (com.unity3d.ads:unity-ads), an ad service not rebuilt here: no placement is ever ready.
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState { }

    public enum UnityAdsError { }

    public static void initialize(Activity activity, String gameId, boolean testMode) {
    }

    /**
     * The listener is dropped, so it is never called, unlike Unity Ads, which keeps and calls it.
     */
    public static void addListener(IUnityAdsListener listener) {
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
    }
}
