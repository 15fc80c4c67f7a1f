package com.fendabex.drariria.core.model;

/**
 * The answer of a rewarded-interstitial info call. No caller reads it, so it holds no field.
 */
public class RewardedInterstitialMediaInfo {
}
