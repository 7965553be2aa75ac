// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), an ad service not rebuilt here: no ad is ever ready.
package com.applovin.sdk;

import java.util.ArrayList;
import java.util.List;

public class AppLovinSdkSettings {
    /**
     * Ignored here; the real setting turns on verbose logging.
     */
    public void setVerboseLogging(boolean verbose) {
    }

    public List<String> getTestDeviceAdvertisingIds() {
        return new ArrayList<>();
    }
}
