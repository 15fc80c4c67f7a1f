/*
 * Base for offerwall tests. It clears the activity's static state between tests, starts the
 * offerwall the way show() does, and reads or clicks what the screens show. showIntent calls
 * show() on the SDK instance and takes the intent that starts from the host activity.
 * startOfferwall builds the activity with that intent and waits until loading ends or a dialog
 * appears. The offerwall field keeps the controller of the offerwall started last, so tests can
 * drive its lifecycle. The click helpers idle the main looper so posted work runs before the next
 * assertion.
 */
package offerwall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendabex.drariria.R;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import support.SdkTestBase;
import ui.OfferwallSharedState;

/**
 * Opens the offerwall the way a host app does and reads what its screens show.
 */
public abstract class OfferwallTestBase extends SdkTestBase {
    /**
     * Replaced on every startOfferwall; earlier controllers are not kept.
     */
    protected ActivityController<AdvancedOfferwallActivity> offerwall;

    /** Also drops what the offerwall's static queue kept from an earlier test. */
    @Override
    protected void resetSdk() throws Exception {
        // The SDK reset runs first. The statics below are then set by field name, so renaming any
        // of them in the activity breaks the reset.
        super.resetSdk();
        for (String name : new String[] {"targetItem", "replacementItem", "removedItem", "removedCampaignItem",
                "removedSponsorship", "removedSponsorshipPersist", "unitId"}) {
            setStatic(AdvancedOfferwallActivity.class, name, null);
        }
        // The counter and the flag go back to their defaults and sharedState gets a fresh
        // instance, so no test sees clicks or state left by another test.
        setStatic(AdvancedOfferwallActivity.class, "pendingClickCount", 0);
        setStatic(AdvancedOfferwallActivity.class, "reloadOnResume", false);
        setStatic(AdvancedOfferwallActivity.class, "sharedState", new OfferwallSharedState());
    }

    /** show(unitId) on an initialized SDK, then the offerwall it starts, loaded. */
    protected AdvancedOfferwallActivity openOfferwall(String unitId) {
        return startOfferwall(showIntent(unitId));
    }

    /** show(unitId) and the intent of the offerwall it starts. */
    protected Intent showIntent(String unitId) {
        // activity is the host from the shared test base. show() starts the offerwall from it, and
        // that is the intent awaitStarted takes.
        Drariria.getOfferwallAdInstance(activity).show(unitId);
        return awaitStarted(activity, AdvancedOfferwallActivity.class);
    }

    /** Creates the offerwall with the intent and waits until its lists show or a dialog does. */
    protected AdvancedOfferwallActivity startOfferwall(Intent intent) {
        // setup() runs the activity through create, start and resume and makes it visible.
        offerwall = Robolectric.buildActivity(AdvancedOfferwallActivity.class, intent).setup();
        final AdvancedOfferwallActivity ow = offerwall.get();
        // A deep link sets the layout only once the unit's settings arrive.
        waitUntil("the offerwall loaded", () -> (ow.findViewById(R.id.layout_loading) != null
                && ow.findViewById(R.id.layout_loading).getVisibility() == View.GONE) || dialogOf(ow) != null);
        return ow;
    }

    /** The next activity the given one started (waits for it), checked to be of the class. */
    protected static Intent awaitStarted(Activity from, Class<?> type) {
        Intent intent = awaitStarted(from);
        // Only the component's class name is compared; extras are left for the caller.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static Intent awaitStarted(Activity from) {
        // peek only checks; get then removes the intent, so each started activity is returned
        // once.
        waitUntil("an activity started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The latest alert dialog, if it is showing over the activity. */
    protected static AlertDialog dialogOf(Activity owner) {
        // This is the latest alert dialog from any screen, so it must be showing and its owner
        // must be checked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        Context context = dialog.getContext();
        // The dialog's context can be a wrapper around the activity, so wrappers are unwrapped
        // until an Activity or a non-wrapper is reached. The dialog counts only when that is the
        // owner.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == owner ? dialog : null;
    }

    protected static String messageOf(AlertDialog dialog) {
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Texts of the TextViews under root that are on screen. */
    protected static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view skips its whole subtree. Texts are collected depth-first in child order,
        // and buttons count as TextViews.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    protected static List<String> listed(AdvancedOfferwallActivity ow) {
        return shownTexts(ow.findViewById(R.id.layout_content));
    }

    /** Clicks the on-screen view showing the text (a list row is clicked through its row). */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        // Climbs from the text to the nearest ancestor with a click listener, such as a list row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs what the click posted before the caller asserts.
        idleMainLooper();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        // contentEquals compares with the CharSequence as shown; the first match in depth-first
        // order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the sub-menu item or header with the tag. */
    protected static void clickTag(AdvancedOfferwallActivity ow, String tag) {
        // Searching the whole decor view finds tags both in the header and in the sub-menu.
        ow.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idleMainLooper();
    }
}
