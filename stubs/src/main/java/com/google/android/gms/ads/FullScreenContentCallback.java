// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.ads;

/** Show events of a full-screen ad; every method is a no-op to override. */
public abstract class FullScreenContentCallback {
    /**
     * There is no onAdClicked, unlike the real class.
     */
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
