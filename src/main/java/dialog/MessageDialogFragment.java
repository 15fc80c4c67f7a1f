/*
 * newInstance stores the button, title and message as fragment arguments, and onCreateDialog reads
 * them back every time the dialog is built, so the text survives recreation. The two listeners
 * live only in fields set after creation, so a fragment the system recreates has none until they
 * are set again. The positive button reports onPositive, a cancel reports onNegative, and every
 * close reaches the OnDismissListener.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.fendabex.drariria.util.ResId;

/**
 * A dialog with a title, a message and one button. A DialogDismissListener gets the button
 * press; an OnDismissListener is told when the dialog goes away.
 */
public class MessageDialogFragment extends DialogFragment {
    /**
     * Package-visible keys, so that args can build the same Bundle for subclasses.
     */
    static final String ARG_BUTTON = "ARG_BUTTON";
    static final String ARG_TITLE = "ARG_TITLE";
    static final String ARG_MESSAGE = "ARG_MESSAGE";

    public interface DialogDismissListener {
        void onPositive(DialogFragment fragment);

        void onNegative(DialogFragment fragment);
    }

    private DialogDismissListener dialogListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public static MessageDialogFragment newInstance(String button, String title, String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args(button, title, message));
        return fragment;
    }

    /**
     * Package-private so that ProgressDialogFragment can fill its arguments in the same layout.
     */
    static Bundle args(String button, String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_BUTTON, button);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return args;
    }

    public void setDialogListener(DialogDismissListener listener) {
        this.dialogListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String button = args.getString(ARG_BUTTON);
        // A null or empty label falls back to a string resource looked up by name.
        if (TextUtils.isEmpty(button)) {
            button = getString(ResId.getStringId(getActivity(), "nps_dialog_ok_btn"));
        }

        // There is no negative button, so onNegative comes only from onCancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialogListener != null) {
                            dialogListener.onPositive(MessageDialogFragment.this);
                        }
                    }
                });
        // The title is set only when non-empty, so an empty title gives a dialog with no title
        // area.
        if (!TextUtils.isEmpty(args.getString(ARG_TITLE))) {
            builder.setTitle(args.getString(ARG_TITLE));
        }
        return builder.create();
    }

    /**
     * Reached on back key or outside touch, not on the positive button, so a listener gets exactly
     * one of onPositive or onNegative per close.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogListener != null) {
            dialogListener.onNegative(this);
        }
    }

    /**
     * Runs for every close, button or cancel, after the matching DialogDismissListener call.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
