/*
 * Static builders of the offerwall's alert dialogs, all taking their texts from string resources
 * looked up by name through ResId. Most go through the private show. show skips a finishing
 * activity and adds an OK button; when asked to finish, it makes the dialog uncancelable and ends
 * the activity on dismiss. The retry dialog builds its own two-button dialog instead. Error codes
 * come from DraririaError, and a null error is shown as code 0.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.util.ResId;

import java.util.Locale;

/**
 * The offerwall's alert dialogs. Where a method takes a boolean, true closes the activity when
 * the dialog goes away.
 */
public class OfferwallDialogs {

    /**
     * The requested item or page cannot be shown; the offerwall stays open.
     */
    public static void showDefaultDialog(Activity activity) {
        show(activity, text(activity, "nps_dialog_default_title"), text(activity, "nps_dialog_default_message"), false);
    }

    /**
     * The video could not be played this time; another try follows.
     */
    public static void showFallbackDialog(Activity activity) {
        // Passing a null title leaves the dialog without one, since show sets a title only when it
        // is not empty.
        show(activity, null, text(activity, "nps_dialog_rv_fallback_message"), false);
    }

    public static void showFallbackErrorDialog(Activity activity, DraririaError error) {
        // The code goes in as an int here but as a String in showErrorDialog, so each resource's
        // format specifier must suit the type of its argument.
        show(activity, null, activity.getString(ResId.getStringId(activity, "nps_dialog_rv_error_message"), errorCode(error)), false);
    }

    public static void showCommentDialog(Activity activity, String comment) {
        show(activity, text(activity, "nps_dialog_reward_title"), comment, false);
    }

    public static void showRewardDialog(Activity activity, String comment, long amount, String unit) {
        // The amount is grouped with commas in the Korean locale, so 12345 becomes "12,345". A
        // null unit becomes an empty string rather than "null".
        String reward = activity.getString(ResId.getStringId(activity, "nps_dialog_reward_amount"),
                String.format(Locale.KOREA, "%,d", amount), unit == null ? "" : unit);
        // A null or empty comment leaves only the reward line; otherwise the comment follows on a
        // new line.
        String message = TextUtils.isEmpty(comment) ? reward : reward + "\n" + comment;
        show(activity, text(activity, "nps_dialog_reward_title"), message, false);
    }

    /**
     * The offerwall cannot open for the unit; closing the dialog closes it.
     */
    public static void showErrorDialog(Activity activity, DraririaError error) {
        // finish is fixed to true here, unlike the overload below that takes a code string and
        // lets the caller decide.
        show(activity, text(activity, "nps_offerwall_dialog_unknown_error_text1"),
                activity.getString(ResId.getStringId(activity, "nps_dialog_error_code_message"), String.valueOf(errorCode(error))), true);
    }

    public static void showErrorDialog(Activity activity, String code, boolean finish) {
        show(activity, text(activity, "nps_offerwall_dialog_unknown_error_text1"),
                activity.getString(ResId.getStringId(activity, "nps_dialog_error_code_message"), code), finish);
    }

    public static void showNetworkErrorDialog(Activity activity, boolean finish) {
        show(activity, text(activity, "nps_offerwall_dialog_server_error_text1"), text(activity, "nps_offerwall_dialog_server_error_text2"), finish);
    }

    public static void showRetryDialog(Activity activity, boolean finish) {
        // The server-error text is passed as the message, so the empty-message fallback of the
        // overload never applies on this path.
        showRetryDialog(activity, text(activity, "nps_offerwall_dialog_server_error_text2"), finish);
    }

    /**
     * Retry starts the activity again with its intent; close ends it when finish is true. An empty
     * message shows the unknown-error text.
     */
    public static void showRetryDialog(final Activity activity, String message, final boolean finish) {
        if (activity.isFinishing()) return;

        if (TextUtils.isEmpty(message)) {
            message = text(activity, "nps_offerwall_dialog_unknown_error_text2");
        }

        // The dialog is not cancelable, so back and outside touches cannot dismiss it, and the
        // user must pick retry or close.
        new AlertDialog.Builder(activity)
                .setTitle(text(activity, "nps_dialog_retry_title"))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(text(activity, "nps_dialog_retry_btn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Launching the activity's own intent and then finishing this instance
                        // runs the screen again from its start with the same extras.
                        activity.startActivity(activity.getIntent());
                        activity.finish();
                    }
                })
                .setNegativeButton(text(activity, "nps_dialog_close_btn"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With finish false, close only dismisses the dialog and the activity
                        // stays as it is.
                        if (finish) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The server refused the entry with this title and message; closing the dialog closes the
     * offerwall.
     */
    public static void showMessageDialog(Activity activity, String title, String message) {
        show(activity, title, message, true);
    }

    private static void show(final Activity activity, String title, String message, final boolean finish) {
        if (activity.isFinishing()) return;

        // A dialog that finishes its activity cannot be cancelled by back or an outside touch, so
        // the user must press OK. The OK button has no listener of its own; it only dismisses the
        // dialog, and the dismiss listener below then finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(!finish)
                .setPositiveButton(text(activity, "nps_dialog_ok_btn"), null);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (finish) {
            // Finishing on dismiss rather than on the button covers every way the dialog can go
            // away.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
        }
        builder.show();
    }

    private static int errorCode(DraririaError error) {
        return error == null ? 0 : error.getCode();
    }

    private static String text(Activity activity, String name) {
        // Resources are named by string, so a resource renamed elsewhere needs the same change
        // here; the compiler cannot check it.
        return activity.getString(ResId.getStringId(activity, name));
    }
}
