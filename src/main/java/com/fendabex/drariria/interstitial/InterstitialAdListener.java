/*
 * Every callback names its unit; only the two failure callbacks carry a DraririaError, so load,
 * open and close events have none.
 */
package com.fendabex.drariria.interstitial;

import com.fendabex.drariria.DraririaError;

/**
 * What happens to an interstitial unit, told to the host app on the main thread.
 */
public interface InterstitialAdListener {
    void onInterstitialAdLoaded(String unitId);

    void onInterstitialAdFailedToLoad(String unitId, DraririaError error);

    void onInterstitialAdOpened(String unitId);

    void onInterstitialAdFailedToShow(String unitId, DraririaError error);

    void onInterstitialAdClosed(String unitId);
}
