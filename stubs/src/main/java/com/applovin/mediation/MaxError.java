// Stand-in for AppLovin MAX (com.applovin): plain, for running the SDK's adapters without the real SDK.
package com.applovin.mediation;

/** A MAX error; code 204 is no fill. */
public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();
}
