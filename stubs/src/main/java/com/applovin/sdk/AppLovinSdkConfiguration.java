// Stand-in for AppLovin MAX (com.applovin): plain, for running the SDK's adapters without the real SDK.
package com.applovin.sdk;

/** Configuration handed to SdkInitializationListener; the stand-in's holds nothing. */
public class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
