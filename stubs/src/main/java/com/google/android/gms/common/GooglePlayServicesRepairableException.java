// Stand-in for Google Play services (com.google.android.gms.common): plain, for running the SDK's adapters without the real SDK.
package com.google.android.gms.common;

/** Google Play services needs the user's action; named in AdvertisingIdClient's throws clause. */
public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
