// Stand-in for Google Mobile Ads (com.google.android.gms.ads): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.ads;

/** An ad request; the stand-in keeps no targeting. */
public class AdRequest {
    /** Load error code: the request succeeded but no ad was returned. */
    public static final int ERROR_CODE_NO_FILL = 3;

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
