// Stand-in for the AdColony SDK (com.adcolony:sdk), an ad service not rebuilt here: no request is ever filled.
package com.adcolony.sdk;

public class AdColonyAdOptions {
    /**
     * Ignored here; the real SDK applies the option.
     */
    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
