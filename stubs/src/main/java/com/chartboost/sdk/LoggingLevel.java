// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk;

/** How much the SDK logs; the stand-in ignores it. */
public enum LoggingLevel {
    NONE,
    ALL
}
