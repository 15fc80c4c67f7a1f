// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.ads;

/** Result of an ad load; both methods are no-ops to override. */
public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
