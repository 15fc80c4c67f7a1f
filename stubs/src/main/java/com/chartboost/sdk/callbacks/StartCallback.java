// Stand-in for Chartboost (com.chartboost.sdk): plain, for running the SDK's adapters without the real SDK.
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

/** Told when the SDK has started; a null error means success. */
public interface StartCallback {
    void onStartCompleted(StartError startError);
}
