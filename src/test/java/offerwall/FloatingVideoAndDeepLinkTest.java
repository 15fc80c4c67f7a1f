/*
 * Robolectric tests for the floating rewarded-video button and for opening the offerwall from a
 * view link. Each test starts from an initialized SDK and opens the offerwall through the base
 * class. It then checks the button's text and enabled state, or reads private activity fields
 * (countDownTimer, rvState, rewardedVideoController and the mediator's listener) through
 * reflection to follow the video's state. Looper time is advanced with idleFor, so countdown ticks
 * and the refresh delay run at once instead of in real time. The deep-link test first resolves the
 * URI to the activity through the package manager and only then starts it.
 */
package offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.R;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.reward.RewardedVideoAdListener;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import mediation.RewardedVideoMediator;

/** Issue 7: the floating rewarded-video button and the deep link. */
public class FloatingVideoAndDeepLinkTest extends OfferwallTestBase {

    @Before
    public void initialize() {
        // Every test here needs this: the offerwall can only be opened through show() on an
        // initialized SDK.
        initializeSdkOk();
    }

    private static TextView rvButton(AdvancedOfferwallActivity ow) {
        return ow.findViewById(R.id.tv_extended_rv_floating_btn);
    }

    @Test
    public void buttonShowsViewsAndCapAndTheRewardDialogFollowsTheAd() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-rv");
        TextView button = rvButton(ow);
        // Compared against the formatted cap resource with 1 and 5, not a literal, so the check
        // follows the string resource.
        waitUntil("the button title", () -> button.isShown() && button.isEnabled()
                && button.getText().toString().equals(ow.getString(R.string.nps_offerwall_rv_floating_title_with_cap, 1, 5)));

        // The reward dialog appears only after the ad has played, so the dialog is polled instead
        // of asserted right after the click.
        button.performClick();
        waitUntil("the reward dialog", () -> dialogOf(ow) != null);
        String message = messageOf(dialogOf(ow));
        // contains is used because the dialog wraps the amount and the confirmation in more text;
        // the assertion message shows the whole text on failure.
        assertTrue(message, message.contains("50 캐시"));
        assertTrue(message, message.contains("영상 시청 보상이 지급되었습니다."));
    }

    private static String coolTime(AdvancedOfferwallActivity ow, int seconds) {
        // The seconds are joined to their unit before formatting: 6 gives "6초" as the argument.
        return ow.getString(R.string.nps_offerwall_rv_floating_title_cool_time, seconds + "초");
    }

    @Test
    public void timeLimitedUnitCountsDownAndTheButtonComesBack() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-rv-timelimited");
        TextView button = rvButton(ow);
        // countDownTimer is a private field read by name, so renaming it in the activity breaks
        // this wait.
        waitUntil("the countdown", () -> button.isShown()
                && getField(AdvancedOfferwallActivity.class, ow, "countDownTimer") != null);
        // During the cooldown the button is shown but disabled.
        assertFalse(button.isEnabled());
        // The first tick rounds the 5 s limit up to 6 s, or shows 5 s when rendering frames have
        // already moved the clock past the timer's start.
        int first = button.getText().toString().equals(coolTime(ow, 6)) ? 6 : 5;
        // Redundant when first is 6, but it fails when the text is neither 6 s nor 5 s.
        assertEquals(coolTime(ow, first), button.getText().toString());

        // Two seconds of looper time run two ticks: a first value of 6 must now read 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(coolTime(ow, first - 2), button.getText().toString());

        // Six seconds have now passed since the start, which covers the 5 s limit even with the
        // rounded-up first tick, so the timer has ended and the cap count has moved to 2 of 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(button.isEnabled());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(ow.getString(R.string.nps_offerwall_rv_floating_title_with_cap, 2, 5), button.getText().toString());
    }

    private static String rvState(AdvancedOfferwallActivity ow) {
        // String.valueOf lets an enum state compare by its name; a null field becomes "null".
        return String.valueOf(getField(AdvancedOfferwallActivity.class, ow, "rvState"));
    }

    @Test
    public void aNoFillWhileTheServerListsANetworkWaitsForTheRefresh() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-rv");
        // The failure below must replace a state that is already loaded.
        waitUntil("the video loaded", () -> "LOAD_SUCCESS".equals(rvState(ow)) && rvButton(ow).isShown());

        Object mediator = getField(AdvancedOfferwallActivity.class, ow, "rewardedVideoController");
        // The mediator's private listener is taken by reflection so a load failure can be injected
        // directly, without changing the fake server.
        RewardedVideoAdListener listener = (RewardedVideoAdListener) getField(RewardedVideoMediator.class, mediator, "listener");
        listener.onRewardedVideoAdFailedToLoad("owrv-fill", DraririaError.NO_FILL);
        // Runs what the callback posted, so the activity has reacted before the assertions.
        idleMainLooper();
        assertEquals("NO_FILL", rvState(ow));
        assertFalse(rvButton(ow).isShown());
        assertTrue(ow.findViewById(R.id.nps_fb_completed_attention).isShown());

        // After refreshSec (10) the RV info is fetched and the video loaded again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The refetch and the load finish asynchronously, so the state is polled after the refresh
        // timer fires.
        waitUntil("the load after the refresh", () -> "LOAD_SUCCESS".equals(rvState(ow)));
    }

    @Test
    public void deepLinkWithMask4OpensTheUnitWithoutCpi() {
        // The unit id and the mask travel as path segments of the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("drariria://offerwall/ow/ow-main/4"));
        // Resolving through the manifest's intent filter shows that this scheme and host reach the
        // activity.
        assertEquals(AdvancedOfferwallActivity.class.getName(),
                activity.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AdvancedOfferwallActivity ow = startOfferwall(link);

        // The unit id is held statically; the base class resets it between tests.
        assertEquals("ow-main", AdvancedOfferwallActivity.getUnitId());
        clickTag(ow, "VIEW_CPI");
        // With mask 4, only the non-install item is left under the CPI tab.
        assertTrue(listed(ow).contains("RPG 10레벨 달성하기"));
        assertFalse(listed(ow).contains("퍼즐 게임 설치하기"));
        assertFalse(listed(ow).contains("지도 앱 설치하기"));
    }
}
