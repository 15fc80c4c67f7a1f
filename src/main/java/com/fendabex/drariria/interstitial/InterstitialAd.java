/*
 * show takes no unit id and reports with a boolean; results reach the InterstitialAdListener set
 * here.
 */
package com.fendabex.drariria.interstitial;

/**
 * An interstitial ad for the host app: load a unit, check it, show it.
 */
public interface InterstitialAd {
    void load(String unitId);

    boolean isLoaded(String unitId);

    boolean show();

    void setInterstitialAdListener(InterstitialAdListener listener);
}
