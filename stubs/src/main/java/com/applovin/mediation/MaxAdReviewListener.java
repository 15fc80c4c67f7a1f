// Stand-in for AppLovin MAX (com.applovin): plain, for running the SDK's adapters without the real SDK.
package com.applovin.mediation;

/** Ad review listener; the stand-in never calls it. */
public interface MaxAdReviewListener {
}
