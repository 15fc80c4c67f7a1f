// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.ads;

/** An error reported when an ad fails to load. */
public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
