// Stand-in for the AdColony SDK (com.adcolony:sdk), an ad service not rebuilt here: no request is ever filled.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    /**
     * Ignored here; the real SDK keeps the value.
     */
    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }

    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }
}
