// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk.events;

/** Start error; the stand-in never reports one. */
public class StartError {
}
