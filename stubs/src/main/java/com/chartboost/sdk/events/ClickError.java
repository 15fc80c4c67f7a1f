// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk.events;

/** Click error; the stand-in never reports one. */
public class ClickError {
}
