// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk.events;

/** Event passed to RewardedCallback; carries nothing in the stand-in. */
public class ClickEvent {
}
