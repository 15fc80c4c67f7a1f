/*
 * Reuses MessageDialogFragment with fixed text. onAttach fills the arguments from string resources
 * and passes an empty button label so that the parent's default label applies.
 */
package dialog;

import android.app.Activity;
import android.os.Bundle;

import com.fendabex.drariria.util.ResId;

/**
 * Shown when joining a sponsorship stopped at the advertising id check: it asks the user to allow
 * the advertising id and try again.
 */
public class ProgressDialogFragment extends MessageDialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only on the first attach; a later attach keeps the arguments already set.
        if (getArguments() == null) {
            setArguments(args("",
                    activity.getString(ResId.getStringId(activity, "nps_dialog_adid_title")),
                    activity.getString(ResId.getStringId(activity, "nps_dialog_adid_message"))));
        }
    }
}
