/*
 * Robolectric tests for the sponsorship detail screen, the inquiry form, the FAQ and the
 * permission screen that opens the offerwall. Offerwall rows start CommonActivity with a
 * BUNDLE_TYPE extra. The tests expect 104 for detail, 102 for inquiry and 103 for FAQ.
 * openFromList checks that extra and builds the screen from the started intent, because
 * Robolectric only records started activities. The detail tests follow the validate request to a
 * landing page or an error dialog. The inquiry test checks the required-field toast and the form
 * fields sent. The permission tests check the request made and the offerwall intent with its unit
 * id.
 */
package offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendabex.drariria.R;
import com.fendabex.drariria.core.Drariria;
import com.fendabex.drariria.core.offerwall.PermissionMgmtActivity;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.core.offerwall.adv.act.CommonActivity;
import com.fendabex.drariria.core.support.v4.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import adserver.AdServer;
import app.sponsorship.SponsorshipDetailFragment;

/** Issue 8: sponsorship detail and participation, inquiry, FAQ and the permission request. */
public class SponsorshipTest extends OfferwallTestBase {

    @Before
    public void initialize() {
        initializeSdkOk();
    }

    /** Taps the listed text in the offerwall and creates the CommonActivity it starts. */
    private CommonActivity openFromList(AdvancedOfferwallActivity ow, String text, int type) {
        // The row is tapped in the offerwall's content list, and the resulting intent is then
        // built into a real screen.
        clickText(ow.findViewById(R.id.layout_content), text);
        Intent intent = awaitStarted(ow, CommonActivity.class);
        // A missing extra reads as 0, so an intent without a type fails here.
        assertEquals(type, intent.getIntExtra("BUNDLE_TYPE", 0));
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Runs the screen's posted work, such as filling its views, before the caller reads them.
        idleMainLooper();
        return screen;
    }

    private static String text(CommonActivity screen, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheItemAndParticipatingOpensItsLandingPage() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");
        CommonActivity detail = openFromList(ow, "뷰티샵 신규 가입", 104);

        assertEquals("뷰티샵 신규 가입", text(detail, R.id.tv_title));
        assertEquals("+700 포인트", text(detail, R.id.tv_reward));
        // The sticker is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.nps_sticker_status_0,
                shadowOf(((ImageView) detail.findViewById(R.id.iv_sticker)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.btn_ok).performClick();
        // The wait matches this prefix; the full path, with item 2001 and creative 1, is asserted
        // next.
        AdServer.Recorded validate = awaitRequest("/offerwall/v2/sponsorship/validate/item/");
        assertEquals("/offerwall/v2/sponsorship/validate/item/2001/creatives/1/user", validate.path);
        // The landing page opens from the detail screen itself, not from the offerwall.
        Intent landing = awaitStarted(detail);
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://landing.example/sp/2001", landing.getDataString());
    }

    @Test
    public void anExpiredItemShowsItsErrorAndClosingTheDialogClosesTheDetail() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");
        CommonActivity detail = openFromList(ow, "기간 지난 꽃 배달", 104);

        detail.findViewById(R.id.btn_ok).performClick();
        waitUntil("the error dialog", () -> dialogOf(detail) != null);
        AlertDialog dialog = dialogOf(detail);
        assertEquals(detail.getString(R.string.nps_sponsorship_error_item_expired_text1), String.valueOf(shadowOf(dialog).getTitle()));
        // The message is the resource formatted with 1003 as its argument.
        assertEquals(detail.getString(R.string.nps_sponsorship_error_item_expired_text2, 1003), messageOf(dialog));

        // The positive button closes the dialog and also finishes the detail screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailInAnActivityWithoutExtrasClosesIt() {
        // A bare FragmentActivity gives the fragment no extras to read. The fragment built with no
        // arguments then finishes its host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SponsorshipDetailFragment.newInstance()).commit();
        idleMainLooper();
        assertTrue(host.isFinishing());
    }

    @Test
    public void inquiryFormRefusesAnEmptyRequiredFieldAndSendsTheRest() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");
        clickTag(ow, "TAG_TAB_HISTORY");
        waitUntil("ongoing history", () -> listed(ow).contains("카드 신청하기"));
        // The inquiry form opens from an ongoing history item with type 102.
        CommonActivity inquiry = openFromList(ow, "카드 신청하기", 102);
        assertEquals(inquiry.getString(R.string.nps_inquiry_title), text(inquiry, R.id.tv_activity_title));

        ((EditText) inquiry.findViewById(R.id.et_inquiry_email)).setText("user@example.com");
        ((EditText) inquiry.findViewById(R.id.et_inquiry_content)).setText("포인트가 지급되지 않았어요.");
        inquiry.findViewById(R.id.btn_inquiry_send).performClick();
        // An empty name stops the send with a toast, before any request.
        assertEquals(inquiry.getString(R.string.nps_inquiry_error_name), ShadowToast.getTextOfLatestToast());

        ((EditText) inquiry.findViewById(R.id.et_inquiry_name)).setText("홍길동");
        // Lets a second of looper time pass between the refused tap and the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        inquiry.findViewById(R.id.btn_inquiry_send).performClick();
        AdServer.Recorded sent = awaitRequest("/offerwall/v2/inquire");
        // Exactly one request: the refused first tap sent nothing.
        assertEquals(1, requestsTo("/offerwall/v2/inquire").size());
        // The campaign key and group id come from the history item. The user fields are sent in
        // the form body, not the query.
        assertEquals("cpa-attended", sent.form.get("campaignKey"));
        assertEquals("109", sent.form.get("groupId"));
        assertEquals("홍길동", sent.form.get("name"));
        assertEquals("user@example.com", sent.form.get("email"));
        assertEquals("포인트가 지급되지 않았어요.", sent.form.get("content"));
        // The form closes only after the send finishes, so this is polled.
        waitUntil("the form closed", inquiry::isFinishing);
    }

    @Test
    public void faqOpensFromTheHelpTab() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");
        clickTag(ow, "TAG_TAB_HISTORY");
        // Help is a view inside the history tab, so the tab is opened first.
        clickTag(ow, "VIEW_HELP");
        CommonActivity faq = openFromList(ow, ow.getString(R.string.nps_help_faq), 103);

        assertEquals(faq.getString(R.string.nps_faq_title), text(faq, R.id.tv_activity_title));
        assertEquals(faq.getString(R.string.nps_faq_text), text(faq, R.id.tv_faq));
    }

    @Test
    public void permissionAnswerOpensTheOfferwallForTheUnit() {
        // The offerwall instance exists before the permission screen, as when a host app asks for
        // it.
        Drariria.getOfferwallAdInstance(activity);
        Intent request = new Intent(activity, PermissionMgmtActivity.class)
                .putStringArrayListExtra("Permission", new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)))
                .putExtra("BUNDLE_UNIT_ID", "ow-main");
        // With the permission not yet granted, setup makes the screen request it during creation.
        PermissionMgmtActivity permissions = Robolectric.buildActivity(PermissionMgmtActivity.class, request).setup().get();

        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked));
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen

        // Simulates the user granting it. The offerwall then starts from the host activity with
        // the unit id passed on.
        permissions.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent offerwall = awaitStarted(activity, AdvancedOfferwallActivity.class);
        assertEquals("ow-main", offerwall.getStringExtra("BUNDLE_UNIT_ID"));
    }

    @Test
    public void permissionsAlreadyGrantedOpenTheOfferwallAtOnce() {
        Drariria.getOfferwallAdInstance(activity);
        // Granted at application level, so the screen asks nothing, finishes at once and starts
        // the offerwall.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent request = new Intent(activity, PermissionMgmtActivity.class)
                .putStringArrayListExtra("Permission", new ArrayList<>(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION)))
                .putExtra("BUNDLE_UNIT_ID", "ow-main");
        PermissionMgmtActivity permissions = Robolectric.buildActivity(PermissionMgmtActivity.class, request).setup().get();

        assertTrue(permissions.isFinishing());
        Intent offerwall = awaitStarted(activity, AdvancedOfferwallActivity.class);
        assertEquals("ow-main", offerwall.getStringExtra("BUNDLE_UNIT_ID"));
    }
}
