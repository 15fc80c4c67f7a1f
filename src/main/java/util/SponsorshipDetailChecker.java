/*
 * Two static helpers for the advertising id. requestAdvertisingId reads it on a new thread, since
 * AdvertisingIdClient blocks and must not run on the main thread, and delivers it to the handler's
 * thread. isValidAdvertisingId rejects ids that carry no identity.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import logging.Logger;

/**
 * Gets the advertising id off the main thread and hands it to a Handler.
 */
public class SponsorshipDetailChecker {

    /**
     * Sends the handler one message whose obj is the advertising id, or null when it can't be had.
     */
    public static void requestAdvertisingId(final Context context, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String advertisingId = null;
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    // On any failure, for example when Play services are missing, the id stays
                    // null but the message below is still sent, so the handler always hears back
                    // exactly once.
                    Logger.exception("can't get the advertising id", e);
                }

                Message msg = handler.obtainMessage();
                msg.obj = advertisingId;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * False for null, empty, or an id of zeros only (what a device with ad tracking limited gives).
     */
    public static boolean isValidAdvertisingId(String advertisingId) {
        if (advertisingId == null || advertisingId.isEmpty()) {
            return false;
        }
        // Removing every zero and dash leaves nothing only when the id had no other character, so
        // any other character anywhere keeps the id valid.
        return !advertisingId.replace("0", "").replace("-", "").isEmpty();
    }
}
