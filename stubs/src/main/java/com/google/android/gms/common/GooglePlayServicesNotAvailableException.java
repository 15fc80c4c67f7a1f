// Stand-in for Google Play services (com.google.android.gms.common): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.common;

/** Google Play services is missing; named in AdvertisingIdClient's throws clause. */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
