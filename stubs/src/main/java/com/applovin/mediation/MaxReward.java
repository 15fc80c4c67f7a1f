// Stand-in for AppLovin MAX (com.applovin): plain, for running the SDK's adapters without the real SDK.
package com.applovin.mediation;

/** The reward of a rewarded ad. */
public interface MaxReward {
    int getAmount();

    String getLabel();
}
