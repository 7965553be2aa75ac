// Stand-in for the AppLovin MAX SDK (com.applovin:applovin-sdk), an ad service not rebuilt here: no ad is ever ready.
package com.applovin.mediation;

public interface MaxReward {
}
