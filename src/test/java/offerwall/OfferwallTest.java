/*
 * Robolectric tests of the offerwall screen against the fake ad server for a given unit id. They
 * cover the default tab, filtering by sub-menu, the history tabs, joining a campaign, refusal and
 * error dialogs, leaving out joined, done or installed items, and excluded ad types. Each test
 * opens the offerwall through the base class, changes view by clicking tagged views, and reads the
 * visible texts under the content layout. Server traffic is checked through the requests that
 * server recorded. The expected texts, keys and group ids are the fake server's data for each
 * unit.
 */
package offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;

import com.fendabex.drariria.R;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adserver.AdServer;
import ui.SubMenuItemView;

/** Issue 6: the offerwall opened for a unit, its tabs, joining, history, and list preparation. */
public class OfferwallTest extends OfferwallTestBase {

    @Before
    public void initialize() {
        // The offerwall opens through show() on an initialized SDK, so every test starts from this
        // state.
        initializeSdkOk();
    }

    @Test
    public void opensOnTheDefaultTabWithTheServersItems() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");

        // The tag is looked up inside the sub-menu layout only, and getCheck tells whether the
        // item is the selected one.
        SubMenuItemView recommend = (SubMenuItemView) ow.findViewById(R.id.layout_offerwall_sub_menu).findViewWithTag("VIEW_RECOMMEND");
        assertTrue(recommend.getCheck());
        List<String> listed = listed(ow);
        // listed holds every visible TextView, so reward texts such as the points line appear next
        // to titles. The whole list is the failure message.
        assertTrue(listed.toString(), listed.containsAll(Arrays.asList("뷰티샵 신규 가입", "카페 방문 인증", "+700 포인트")));
        assertFalse(listed.contains("퍼즐 게임 설치하기"));
    }

    @Test
    public void eachSubMenuShowsItsTypeAndHistoryShowsTheUsersCampaigns() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");

        // Sub-menu lists are read right after the click, which idles the looper. The history lists
        // below are polled because they come from the server.
        clickTag(ow, "VIEW_CPI");
        assertTrue(listed(ow).containsAll(Arrays.asList("퍼즐 게임 설치하기", "RPG 10레벨 달성하기")));
        assertFalse(listed(ow).contains("쇼핑몰 회원가입하기"));

        clickTag(ow, "VIEW_EVENT");
        assertTrue(listed(ow).containsAll(Arrays.asList("첫 구매 적립받기", "온라인 서점 첫 구매")));
        assertFalse(listed(ow).contains("퍼즐 게임 설치하기"));

        clickTag(ow, "VIEW_CPA");
        assertTrue(listed(ow).containsAll(Arrays.asList("쇼핑몰 회원가입하기", "뷰티샵 신규 가입")));
        assertFalse(listed(ow).contains("첫 구매 적립받기"));

        clickTag(ow, "TAG_TAB_HISTORY");
        waitUntil("ongoing history", () -> listed(ow).contains("카드 신청하기"));
        assertTrue(listed(ow).contains("참여 중인 멤버십 가입"));

        // Inside the history tab, the completed view replaces the ongoing items rather than adding
        // to them.
        clickTag(ow, "VIEW_COMPLETE");
        waitUntil("completed history", () -> listed(ow).contains("메신저 앱 설치하기"));
        assertTrue(listed(ow).containsAll(Arrays.asList("설문조사 참여하기", "완료한 식품 구매")));
        assertFalse(listed(ow).contains("카드 신청하기"));
    }

    @Test
    public void tappingAnItemJoinsItOrShowsTheRefusal() {
        AdvancedOfferwallActivity ow = openOfferwall("ow-main");
        clickTag(ow, "VIEW_CPI");

        clickText(ow.findViewById(R.id.layout_content), "퍼즐 게임 설치하기");
        // The join request carries the campaign key and group id as query parameters.
        AdServer.Recorded join = awaitRequest("/offerwall/v5/requestJoin");
        assertEquals("cpi-puzzle", join.query.get("campaignKey"));
        assertEquals("101", join.query.get("groupId"));
        // Not checked for a class, because the landing page is an ACTION_VIEW URL intent.
        Intent landing = awaitStarted(ow);
        assertEquals(Intent.ACTION_VIEW, landing.getAction());
        assertEquals("https://landing.example/cpi-puzzle", landing.getDataString());

        // The answer removes the campaign: it is gone once the offerwall is back on screen.
        offerwall.pause().stop().restart().start().resume();
        idleMainLooper();
        assertFalse(listed(ow).contains("퍼즐 게임 설치하기"));
        // The other CPI item stays, so only the joined campaign was removed, not the whole list.
        assertTrue(listed(ow).contains("지도 앱 설치하기"));

        clickTag(ow, "VIEW_CPA");
        clickText(ow.findViewById(R.id.layout_content), "이벤트 응모하기");
        waitUntil("the refusal", () -> dialogOf(ow) != null);
        assertEquals("종료된 캠페인입니다.", messageOf(dialogOf(ow)));
        // A refusal starts nothing: no intent waits in the offerwall's started queue.
        assertEquals(null, shadowOf(ow).peekNextStartedActivity());
    }

    @Test
    public void refusedValidationShowsTheMessageAndAServerFailureTheRetryDialog() {
        AdvancedOfferwallActivity refused = openOfferwall("ow-refused");
        assertEquals("이 기기에서는 오퍼월에 참여할 수 없습니다.", messageOf(dialogOf(refused)));
        // When validation is refused, the content layout gets no children at all.
        assertEquals(0, ((ViewGroup) refused.findViewById(R.id.layout_content)).getChildCount());

        Intent intent = showIntent("ow-main");
        // The intent is taken before the server stops, so show() itself still works. Only the
        // offerwall's own loading meets the outage.
        server.stop();
        AdvancedOfferwallActivity down = startOfferwall(intent);
        assertEquals(down.getString(R.string.nps_offerwall_dialog_server_error_text2), messageOf(dialogOf(down)));
        assertEquals(0, ((ViewGroup) down.findViewById(R.id.layout_content)).getChildCount());
    }

    @Test
    public void listsLeaveOutJoinedAndDoneCampaignsAndInstalledApps() {
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        // Installing this package on the shadow package manager hides the map app's install item
        // from the CPI list below.
        shadowOf(activity.getPackageManager()).installPackage(maps);

        AdvancedOfferwallActivity ow = openOfferwall("ow-main");

        // Completed sponsorship 2032 leaves the recommend list; the joined 2031 stays there.
        List<String> recommend = listed(ow);
        assertFalse(recommend.contains("완료한 식품 구매"));
        assertTrue(recommend.contains("참여 중인 멤버십 가입"));

        // The done CPI campaign and the installed app are not offered.
        clickTag(ow, "VIEW_CPI");
        assertFalse(listed(ow).contains("메신저 앱 설치하기"));
        assertFalse(listed(ow).contains("지도 앱 설치하기"));
        assertTrue(listed(ow).contains("퍼즐 게임 설치하기"));

        // A joined campaign and a joined sponsorship go; a done but rejoinable campaign stays.
        clickTag(ow, "VIEW_CPA");
        assertFalse(listed(ow).contains("카드 신청하기"));
        assertFalse(listed(ow).contains("참여 중인 멤버십 가입"));
        assertTrue(listed(ow).contains("설문조사 참여하기"));
    }

    @Test
    public void excludedTypesAreAskedOffAndNotListed() {
        Intent intent = showIntent("ow-main");
        // The types to exclude go to the activity as a string list extra.
        intent.putExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST", new ArrayList<>(Arrays.asList("CPA", "CPS")));
        AdvancedOfferwallActivity ow = startOfferwall(intent);

        // The types are joined with ", " for the offerwall list. The sponsorship request gets the
        // same types with an SP_ prefix.
        assertEquals("CPA, CPS", excludeAdTypeSentTo("/offerwall/v5/offerwalls"));
        assertEquals("SP_CPA, SP_CPS", excludeAdTypeSentTo("/offerwall/v6/sponsorship/info"));
        clickTag(ow, "VIEW_CPA");
        assertFalse(listed(ow).contains("쇼핑몰 회원가입하기"));
        assertFalse(listed(ow).contains("뷰티샵 신규 가입"));
    }

    private String excludeAdTypeSentTo(String path) {
        // Returns the first recorded request with an exact path match. The value is null when that
        // request had no excludeAdType, and the method throws when no request matched.
        for (AdServer.Recorded request : server.requests()) {
            if (request.path.equals(path)) {
                return request.query.get("excludeAdType");
            }
        }
        throw new AssertionError("no request to " + path);
    }
}
