/*
 * Stateless static helpers. Art is chosen by composing resource names through ResId, with a
 * default for campaign types that have none. Rewards are formatted as signed amounts grouped with
 * commas. Images are fetched with a plain HttpURLConnection on a new thread per call, and landing
 * pages go to whatever activity handles ACTION_VIEW.
 */
package ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendabex.drariria.core.model.adv.SponsorshipItem;
import com.fendabex.drariria.util.ResId;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import logging.Logger;

/**
 * Helpers of the sponsorship screens: images, type and status art, reward texts, the landing page
 * and error texts.
 */
public class SponsorshipUtils {

    /**
     * Shows the placeholder (if any) at once, then the image downloaded off the main thread.
     */
    public static void loadImage(final ImageView imageView, final String url, Drawable placeholder) {
        if (placeholder != null) {
            imageView.setImageDrawable(placeholder);
        }
        // With no URL, the placeholder, if one was given, stays as the final image.
        if (TextUtils.isEmpty(url)) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // There is no cache, so a URL that is loaded twice is downloaded twice.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, and then the view keeps
                    // its current image.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        // Views may only be touched on the main thread, so the bitmap is posted to
                        // the view's queue.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad URL, an I/O error or an HTTP error status, is
                    // only logged at debug level, and the view keeps what it shows.
                    Logger.debug("image load failed : " + url + " " + e);
                } finally {
                    // Disconnecting in finally releases the connection on success and on failure
                    // alike.
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * Drawable "nps_bg_campaign_type_" + the lower-case ad type, e.g. nps_bg_campaign_type_sp_cps;
     * a type without its own art gets nps_bg_campaign_type_default.
     */
    public static int getCampaignTypeBackgroundId(Context context, String adType) {
        // adType must not be null. Lowercasing with Locale.US keeps resource names stable whatever
        // the device locale is.
        int id = ResId.getDrawableId(context, "nps_bg_campaign_type_" + adType.toLowerCase(Locale.US));
        if (id == 0) {
            id = ResId.getDrawableId(context, "nps_bg_campaign_type_default");
        }
        return id;
    }

    /**
     * Sticker of a processing status: 0 can join, 1 ongoing, 2 done, 3 expired, 4 depleted,
     * 5 ended.
     */
    public static int getStickerImageId(Context context, int processingStatus) {
        // Unlike the type background, there is no default sticker, so a status outside the listed
        // ones gets no fallback id.
        return ResId.getDrawableId(context, "nps_sticker_status_" + processingStatus);
    }

    /**
     * "+1,000 포인트": the reward amount and unit.
     */
    public static CharSequence getRewardText(SponsorshipItem item) {
        return formatReward(item.getRewardAmount(), item.getRewardUnit());
    }

    /**
     * The reward for the click step of a CPCA item.
     */
    public static CharSequence getClickRewardText(SponsorshipItem item) {
        return formatReward(item.getClickRewardAmount(), item.getRewardUnit());
    }

    public static String formatReward(long amount, String unit) {
        // For example, 1000 with a null unit formats as "+1,000 " and trim removes the trailing
        // space, giving "+1,000".
        return String.format(Locale.KOREA, "+%,d %s", amount, unit == null ? "" : unit).trim();
    }

    /**
     * Opens the landing URL in a viewer. Returns false when there is no URL or nothing can open it.
     */
    public static boolean openLandingUrl(Activity activity, String url, String unitId, int itemId, int creativesId) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // An implicit intent goes to whichever app handles the URL's scheme. unitId, itemId
            // and creativesId appear only in the error log.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            // Only a missing handler is caught here; other exceptions from startActivity reach the
            // caller.
            Logger.error("no activity for landing url : " + url + " (unit " + unitId + ", item " + itemId + ", creatives " + creativesId + ")");
            return false;
        }
    }

    /**
     * The named string, with the error code as its format argument.
     */
    public static String getErrorText(Activity activity, String resName, int code) {
        return activity.getString(ResId.getStringId(activity, resName), code);
    }
}
