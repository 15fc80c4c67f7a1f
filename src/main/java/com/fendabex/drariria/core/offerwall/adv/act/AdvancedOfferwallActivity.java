/*
 * Runs the offerwall screen. It checks with the server that the user may enter, then fetches
 * sponsorships, offerwall campaigns and user history at the same time. When all three fetches have
 * answered, it merges them into per-type lists and shows them through tab fragments. A floating
 * rewarded-video button follows its own state machine, driven by the mediator's listener callbacks
 * and by countdown timers. Static fields let other screens queue item removals, replacements and a
 * history reload, which onResume applies. Setup must run in order: unit info, then views, then
 * validation, then the list fetches.
 */
package com.fendabex.drariria.core.offerwall.adv.act;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drariria.facade.DraririaSdk;

import common.DeviceEnvironmentChecker;
import common.RvLoadState;

import com.fendabex.drariria.DraririaError;
import com.fendabex.drariria.core.model.adv.AdType;
import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.model.adv.OfferwallDefaultConfig;
import com.fendabex.drariria.core.model.adv.OfferwallEntryValidationResult;
import com.fendabex.drariria.core.model.adv.OfferwallInfo;
import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.model.adv.OfferwallRVInfo;
import com.fendabex.drariria.core.model.adv.OfferwallUnitInfo;
import com.fendabex.drariria.core.model.adv.Sponsorship;
import com.fendabex.drariria.core.model.adv.SponsorshipItem;
import com.fendabex.drariria.core.model.adv.UserHistory;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.core.support.v4.app.FragmentActivity;
import com.fendabex.drariria.core.support.v4.app.FragmentManager;
import com.fendabex.drariria.core.support.v4.app.FragmentTransaction;
import com.fendabex.drariria.reward.RewardItem;
import com.fendabex.drariria.reward.RewardedVideoAd;
import com.fendabex.drariria.reward.RewardedVideoAdListener;
import com.fendabex.drariria.util.ResId;
import com.fendabex.drariria.util.Utils;

import app.sponsorship.CompleteTabFragment;
import app.sponsorship.CpaTabFragment;
import app.sponsorship.CpiTabFragment;
import app.sponsorship.EventTabFragment;
import app.sponsorship.HelpTabFragment;
import app.sponsorship.OngoingTabFragment;
import app.sponsorship.RecommendTabFragment;
import app.sponsorship.RefreshableTab;

import ui.OfferwallDialogs;
import ui.OfferwallSharedState;
import ui.ResourceStyleUtils;
import ui.SubMenuItemView;

import analytics.ReportQueue;

import mediation.RewardedVideoMediator;

import common.AppEnvironment;
import logging.Logger;
import util.PackageChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 고급형 오퍼월 Activity
 *
 */
public class AdvancedOfferwallActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Tags read by onClick to route clicks from the RV buttons, the two main tabs and the close
     * icons.
     */
    public static final String TAG_OFFERWALL_RV = "TAG_OFFERWALL_RV";
    public static final String TAG_TAB_OFFERWALL = "TAG_TAB_OFFERWALL";
    public static final String TAG_TAB_HISTORY = "TAG_TAB_HISTORY";
    public static final String TAG_CLOSE = "TAG_CLOSE";
    /**
     * The VIEW_* values serve as fragment tags in FragmentNavigator, as sub-menu item view tags,
     * and as the cases in onClick and showView, so one string must match across all of them.
     */
    public static final String VIEW_RECOMMEND = "VIEW_RECOMMEND";
    public static final String VIEW_CPI = "VIEW_CPI";
    public static final String VIEW_ONGOING = "VIEW_ONGOING";
    public static final String VIEW_HELP = "VIEW_HELP";
    public static final String VIEW_COMPLETE = "VIEW_COMPLETE";
    public static final String VIEW_EVENT = "VIEW_EVENT";
    public static final String VIEW_CPA = "VIEW_CPA";
    /**
     * Static lock held while rewardedVideoAd is created lazily in getOrCreateRewardedVideoAd, so
     * two callers cannot each create an instance.
     */
    private static final Object rewardedVideoLock = new Object();
    /**
     * Static, so each new instance overwrites it from the intent extra or the deep link, and the
     * static getUnitId can read it without an instance. The deep-link parser sets it to null when
     * the path has fewer than two segments.
     */
    private static String unitId;
    /**
     * Set by requestReloadOnResume. The next onResume consumes it once and switches to the history
     * tab's ongoing view.
     */
    private static boolean reloadOnResume = false;
    /**
     * Raised by incrementClickCount and set back to zero only by refreshHistoryIfNeeded. While it
     * is positive, returning to a history view or tapping the history tab fetches history again.
     */
    private static int pendingClickCount = 0;
    /**
     * Pending-change slots that the static mark and replace methods fill and applyPendingRemovals
     * consumes on resume. A replacement runs only when targetItem and replacementItem are both
     * set, and all six slots are nulled once applied.
     */
    public static OfferwallItem targetItem = null;
    public static OfferwallItem replacementItem = null;
    public static OfferwallItem removedItem = null;
    public static OfferwallItem removedCampaignItem = null;
    public static SponsorshipItem removedSponsorship = null;
    public static SponsorshipItem removedSponsorshipPersist = null;
    public static OfferwallSharedState sharedState = new OfferwallSharedState();
    /**
     * Both lists come from the same excluded types: excludeAdTypes holds the plain name (for
     * example "CPS") and spExcludeTypes holds it with an "SP_" prefix. They are sent to the
     * offerwall and sponsorship list requests.
     */
    private final ArrayList<String> spExcludeTypes = new ArrayList<>();
    private final ArrayList<String> excludeAdTypes = new ArrayList<>();
    /**
     * Per-type lists that prepareLists appends to, resetAndReload clears and applyPendingRemovals
     * edits in place. The getters return these same instances, so fragments see every change
     * without a copy.
     */
    private final List<SponsorshipItem> sponsorshipItems = new ArrayList<>();
    private final List<OfferwallItem> cpiItems = new ArrayList<>();
    private final List<OfferwallItem> cpeItems = new ArrayList<>();
    private final List<OfferwallItem> cpaItems = new ArrayList<>();
    private final List<OfferwallItem> cpsItems = new ArrayList<>();
    /**
     * Stays true until a frequency-capped rvInfo arrives in updateRvButton or startRefreshTimer
     * runs. It selects the branch taken by updateRvButton, showRvButtonsIfAllowed and
     * updateRvVisibilityOnAction.
     */
    boolean defaultTitleMode = true;
    FragmentNavigator fragmentNavigator;
    SubMenuController subMenuController;
    ClickStatsTracker clickStatsTracker;
    /**
     * True from onCreate until onDestroy. Every list and history callback checks it first, so a
     * response that arrives after destruction is dropped.
     */
    private boolean isActive;
    private OfferwallUnitInfo offerwallUnitInfo;
    private RewardedVideoAd rewardedVideoAd;
    private RewardedVideoMediator rewardedVideoController;
    /**
     * Holds the first error that is neither NO_FILL nor TIME_LIMIT. Later errors do not replace it
     * until handleRvFailure clears it. While it is set, an RV button click goes to the failure
     * path instead of a new request.
     */
    private DraririaError lastError;
    /**
     * Rewarded-video state. It starts NOT_INITIALIZED and is moved by applyRvInfo, handleRvError,
     * tryLoadRewardedVideo, onResume and the listener set up in initRewardedVideo.
     */
    RvLoadState rvState = RvLoadState.NOT_INITIALIZED;
    private OfferwallRVInfo rvInfo;
    private OfferwallInfo offerwallInfo;
    private Sponsorship sponsorship;
    private UserHistory userHistory;
    private OfferwallUnitInfo.RVConfig rvConfig;
    private OfferwallEntryValidationResult validationResult = null;
    private List<CampaignDone> attendedCampaigns = new ArrayList<>();
    private List<CampaignDone> doneCampaigns = new ArrayList<>();
    private View loadingLayout;
    /**
     * Counts outstanding list fetches. resetAndReload sets it to 3, and each of the three
     * callbacks decrements it through onRequestFinished on success or failure.
     */
    private int pendingRequests;
    private View offerwallTab;
    private View historyTab;
    private View rvLoadingLayout;
    private View rvFloatingSection;
    ImageView shrunkRvButton;
    TextView extendedRvButton;
    private ImageView completedAttentionIcon;
    /**
     * True once any of the three countdowns has been started. It keeps a second countdown from
     * starting, and while it is set the button text and enabled state are not reset.
     */
    boolean timerActive;
    private Handler mainHandler;
    private CountDownTimer countDownTimer;
    /**
     * Kept across onResume only while a NO_FILL countdown is running. Compared in whole seconds by
     * isCooldownElapsed.
     */
    long cooldownMillis = 0L;
    /**
     * Time of the last onStop taken while a NO_FILL countdown was running. Paired with
     * stoppedWithNoFill, and both are cleared on each onResume when RV is enabled.
     */
    private long stopTimeMillis = 0L;
    boolean stoppedWithNoFill = false;
    /**
     * Time of the last successful load, or 0 when unset. It is cleared when a show opens, or when
     * a show fails for any reason other than SHOW_CALLED_BEFORE_LOAD, so only an unplayed ad can
     * expire after 60 minutes.
     */
    private long loadedAtMillis = 0L;
    /**
     * True from the moment the user taps the RV button until the ad opens or a failure is handled.
     * While true, a finished load plays the ad at once and a failure shows a dialog.
     */
    private boolean showRequested = false;
    /**
     * Keeps one visible fragment in layout_content. Existing fragments are shown and hidden rather
     * than replaced, so each tab keeps its state while another tab is shown.
     */
    private static class FragmentNavigator {
        private final FragmentActivity host;
        private String currentTag = "";

        public String getCurrentTag() {
            return currentTag;
        }

        public FragmentNavigator(FragmentActivity host) {
            this.host = host;
        }

        /**
         * Returns the new tag when the visible fragment changes, or "" for an empty tag or the tag
         * already shown. showView uses that "" to skip click counting and history fetches when a
         * tab is selected again. currentTag is updated even if the transaction throws.
         */
        public String showOrCreateFragment(String tag) {
            if (TextUtils.isEmpty(tag)) return "";
            if (tag.equals(currentTag)) return "";

            try {
                FragmentManager fm = host.getSupportFragmentManager();
                // On the first call currentTag is "", so there is no fragment to hide.
                Fragment currentFragment = TextUtils.isEmpty(currentTag) ? null : fm.findFragmentByTag(currentTag);
                Fragment fragment = fm.findFragmentByTag(tag);

                // Reusing the fragment found by tag avoids building a second copy of the same tab.
                if (fragment != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    if (currentFragment != null) {
                        ft.hide(currentFragment);
                    }
                    // commitAllowingStateLoss lets the switch run even after the activity's state
                    // has been saved, for example when a network callback arrives late.
                    ft.show(fragment).commitAllowingStateLoss();
                } else {
                    // Launch arguments are attached only here, when the fragment is first created,
                    // so a reused fragment never receives them again.
                    fragment = createFragment(tag);
                    if (fragment != null) {
                        // A sponsorship id from the launching extra. Both helper checks are true
                        // only when the unit's config lists none of RECOMMEND, CPA or CPS. In that
                        // case the default dialog is shown and no arguments are attached.
                        if (host.getIntent().getIntExtra("BUNDLE_SPONSORSHIP_ID", -1) != -1) {
                            if (((AdvancedOfferwallActivity) host).isRecommendAndCpaAbsent(host) && ((AdvancedOfferwallActivity) host).isRecommendAndCpsAbsent(host)) {
                                OfferwallDialogs.showDefaultDialog(host);
                            } else {
                                Bundle args = new Bundle();
                                args.putInt("BUNDLE_SPONSORSHIP_ID", host.getIntent().getIntExtra("BUNDLE_SPONSORSHIP_ID", -1));
                                args.putInt("BUNDLE_DIRECT_DETAIL", 0);
                                fragment.setArguments(args);
                                // Removing the extra makes the id go to the first fragment
                                // created, not to every later one.
                                host.getIntent().removeExtra("BUNDLE_SPONSORSHIP_ID");
                            }
                        } else if (host.getIntent().getData() != null && Intent.ACTION_VIEW.equals(host.getIntent().getAction())) {
                            if (((AdvancedOfferwallActivity) host).isRecommendAndCpaAbsent(host) && ((AdvancedOfferwallActivity) host).isRecommendAndCpsAbsent(host)) {
                                OfferwallDialogs.showDefaultDialog(host);
                            } else {
                                Bundle args = new Bundle();
                                String pathParams = host.getIntent().getData().getPath();
                                String[] params = pathParams.split("/");
                                try {
                                    args.putInt("BUNDLE_SPONSORSHIP_ID", Integer.parseInt(params[params.length - 1]));
                                } catch (Exception ignored) {
                                }

                                // BUNDLE_DIRECT_DETAIL is 2 for an https link, 1 for any other
                                // scheme and 0 for the extra path.
                                if ("https".equals(host.getIntent().getData().getScheme())) {
                                    args.putInt("BUNDLE_DIRECT_DETAIL", 2);
                                } else {
                                    args.putInt("BUNDLE_DIRECT_DETAIL", 1);
                                }
                                fragment.setArguments(args);
                                // Clearing the data uses up the link, so fragments created later
                                // start without deep-link arguments.
                                host.getIntent().setData(null);
                            }
                        }
                    }
                    FragmentTransaction ft = fm.beginTransaction();
                    if (currentFragment != null) {
                        ft.hide(currentFragment);
                    }
                    // Added under its tag so that findFragmentByTag finds it on the next switch
                    // and takes the show/hide branch.
                    ft.add(ResId.getId(host, "layout_content"), fragment, tag).commitAllowingStateLoss();
                }
            } catch (Throwable e) {
                // Any failure is only logged. currentTag still moves to the requested tag below.
                Logger.error("error occurred in showOrCreate : " + e.toString());
            }

            currentTag = tag;
            return currentTag;
        }

        /**
         * Maps each VIEW_* tag to its fragment. Any other tag gives null.
         */
        private Fragment createFragment(String tag) {
            switch (tag) {
                case VIEW_RECOMMEND:
                    return RecommendTabFragment.newInstance();
                case VIEW_CPI:
                    return CpiTabFragment.newInstance();
                case VIEW_EVENT:
                    return EventTabFragment.newInstance();
                case VIEW_CPA:
                    return CpaTabFragment.newInstance();
                case VIEW_HELP:
                    return HelpTabFragment.newInstance();
                case VIEW_ONGOING:
                    return OngoingTabFragment.newInstance();
                case VIEW_COMPLETE:
                    return CompleteTabFragment.newInstance();
            }
            return null;
        }
    }

    /**
     * Controls two rows of SubMenuItemView: the offerwall row built from server config and a fixed
     * history row. selectedGroup records which row is visible, and the show methods do nothing
     * when that row is already selected.
     */
    private static class SubMenuController {
        private final AdvancedOfferwallActivity host;
        private ViewGroup offerwallSubMenu;
        private ViewGroup historySubMenu;
        private ViewGroup selectedGroup;

        public SubMenuController(AdvancedOfferwallActivity host) {
            this.host = host;
        }

        /**
         * Adds one item per config entry, in server order. CPI and CPE both map to VIEW_CPI, CPS
         * maps to VIEW_EVENT, and unknown names are skipped. This must run before any show or
         * select call, because those calls use both row fields.
         */
        public void buildOfferwallSubMenu(List<OfferwallDefaultConfig> subMenus) {
            offerwallSubMenu = host.findViewById(ResId.getId(host, "layout_offerwall_sub_menu"));
            for (OfferwallDefaultConfig subMenu : subMenus) {
                switch (subMenu.getName()) {
                    case "RECOMMEND":
                        String title = host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_recommend"));
                        addSubMenuItem(offerwallSubMenu, title, VIEW_RECOMMEND, subMenu.getDefaultTab());
                        break;
                    case "CPI":
                    case "CPE":
                        title = host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_simple"));
                        addSubMenuItem(offerwallSubMenu, title, VIEW_CPI, subMenu.getDefaultTab());
                        break;
                    case "CPS":
                        title = host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_purchase"));
                        addSubMenuItem(offerwallSubMenu, title, VIEW_EVENT, subMenu.getDefaultTab());
                        break;
                    case "CPA":
                        title = host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_action"));
                        addSubMenuItem(offerwallSubMenu, title, VIEW_CPA, subMenu.getDefaultTab());
                        break;
                    default:
                        break;
                }
            }

            // The history row is fixed at three items, starts hidden, and has "ongoing" checked.
            historySubMenu = host.findViewById(ResId.getId(host, "layout_history_sub_menu"));
            historySubMenu.setVisibility(View.GONE);
            addSubMenuItem(historySubMenu, host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_ongoing")), VIEW_ONGOING, true);
            addSubMenuItem(historySubMenu, host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_complete")), VIEW_COMPLETE, false);
            addSubMenuItem(historySubMenu, host.getString(ResId.getStringId(host, "nps_offerwall_sub_memu_help")), VIEW_HELP, false);

            // Marking the offerwall row as selected makes the first showOfferwallSubMenu call
            // return at once.
            this.selectedGroup = offerwallSubMenu;
        }

        /**
         * Weight 1 for every item makes the items in a row share its width equally. Clicks go to
         * the activity's onClick, which routes them by the tag set here.
         */
        private void addSubMenuItem(ViewGroup root, String title, String tag, boolean defaultTab) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1.0f;

            SubMenuItemView subMenuItemView = new SubMenuItemView(host);
            subMenuItemView.setTitle(title);
            subMenuItemView.setTag(tag);
            subMenuItemView.setLayoutParams(lp);
            subMenuItemView.setCheck(defaultTab);

            subMenuItemView.setOnClickListener(host);
            root.addView(subMenuItemView);
        }

        /**
         * Shows the offerwall row and shows again whichever item in it is still checked. For
         * example, if the user was on CPA, opened history and came back, CPA is shown again.
         */
        public void showOfferwallSubMenu() {
            if (selectedGroup == offerwallSubMenu) return;

            offerwallSubMenu.setVisibility(View.VISIBLE);
            historySubMenu.setVisibility(View.GONE);

            for (int i = 0; i < offerwallSubMenu.getChildCount(); i++) {
                View checkedView = offerwallSubMenu.getChildAt(i);
                if (((SubMenuItemView) checkedView).getCheck()) {
                    host.showView((String) checkedView.getTag());
                }
            }

            selectedGroup = offerwallSubMenu;
        }

        /**
         * Mirrors showOfferwallSubMenu for the history row, showing again the checked history
         * item.
         */
        public void showHistorySubMenu() {
            if (selectedGroup == historySubMenu) return;

            offerwallSubMenu.setVisibility(View.GONE);
            historySubMenu.setVisibility(View.VISIBLE);

            for (int i = 0; i < historySubMenu.getChildCount(); i++) {
                View checkedView = historySubMenu.getChildAt(i);
                if (((SubMenuItemView) checkedView).getCheck()) {
                    host.showView((String) checkedView.getTag());
                }
            }

            selectedGroup = historySubMenu;
        }

        /**
         * Checks the item whose tag matches and unchecks the rest, on the offerwall row only. A
         * tag with no item leaves the whole row unchecked.
         */
        private void checkSubMenuByTag(String tag) {
            for (int i = 0; i < offerwallSubMenu.getChildCount(); i++) {
                SubMenuItemView itemView = (SubMenuItemView) offerwallSubMenu.getChildAt(i);
                boolean checked = tag.equals(itemView.getTag());
                itemView.setCheck(checked);
            }
        }

        /**
         * Works like a radio group inside the clicked item's own row, whichever row that is. It
         * assumes every child of that row is a SubMenuItemView.
         */
        private void checkSubMenuItemView(View view) {
            if (view instanceof SubMenuItemView) {
                ViewGroup subMenu = (ViewGroup) view.getParent();
                for (int i = 0; i < subMenu.getChildCount(); i++) {
                    SubMenuItemView itemView = (SubMenuItemView) subMenu.getChildAt(i);
                    boolean checked = itemView == view;
                    itemView.setCheck(checked);
                }
            }
        }

        /**
         * Switches to the row that owns the tag if needed, checks that item and shows its view.
         * Tags outside both groups are ignored.
         */
        public void selectSubMenuItem(String tag) {
            switch (tag) {
                case AdvancedOfferwallActivity.VIEW_HELP:
                case AdvancedOfferwallActivity.VIEW_COMPLETE:
                case AdvancedOfferwallActivity.VIEW_ONGOING: {
                    if (selectedGroup != historySubMenu) {
                        historySubMenu.setVisibility(View.VISIBLE);
                        offerwallSubMenu.setVisibility(View.GONE);
                        selectedGroup = historySubMenu;
                    }
                    for (int i = 0; i < historySubMenu.getChildCount(); i++) {
                        SubMenuItemView itemView = (SubMenuItemView) historySubMenu.getChildAt(i);
                        if (tag.equals(itemView.getTag())) {
                            itemView.setCheck(true);
                            host.showView(tag);
                        } else {
                            itemView.setCheck(false);
                        }
                    }
                    break;
                }

                case AdvancedOfferwallActivity.VIEW_CPA:
                case AdvancedOfferwallActivity.VIEW_CPI:
                case AdvancedOfferwallActivity.VIEW_EVENT:
                case AdvancedOfferwallActivity.VIEW_RECOMMEND: {
                    if (selectedGroup != offerwallSubMenu) {
                        offerwallSubMenu.setVisibility(View.VISIBLE);
                        historySubMenu.setVisibility(View.GONE);
                        selectedGroup = offerwallSubMenu;
                    }
                    for (int i = 0; i < offerwallSubMenu.getChildCount(); i++) {
                        SubMenuItemView itemView = (SubMenuItemView) offerwallSubMenu.getChildAt(i);
                        if (tag.equals(itemView.getTag())) {
                            itemView.setCheck(true);
                            host.showView(tag);
                        } else {
                            itemView.setCheck(false);
                        }

                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps per-tab view counters in persistent storage through Utils. They are flushed as one
     * report when a tracker is built and again in onDestroy, so counts from a session that ended
     * without flushing are sent the next time the offerwall opens.
     */
    private static class ClickStatsTracker {
        private final Activity host;

        public ClickStatsTracker(Activity host) {
            this.host = host;
            // At construction currentTab still holds its initial "", so this first flush is sent
            // without a refererTab.
            final String referrer = ((AdvancedOfferwallActivity) host).getCurrentTab();
            sendTabClickStats(referrer);
        }

        /**
         * Read, add one and save back. The same pattern is used for each tab counter below.
         */
        public void recordRecommendClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_RECOMMEND");
            Utils.saveLong(host, "SHARED_CLICK_RECOMMEND", ++cnt);
        }

        public void recordInstallClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_INSTALL");
            Utils.saveLong(host, "SHARED_CLICK_INSTALL", ++cnt);
        }

        public void recordCpaClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_CPA");
            Utils.saveLong(host, "SHARED_CLICK_CPA", ++cnt);
        }

        public void recordCpsClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_CPS");
            Utils.saveLong(host, "SHARED_CLICK_CPS", ++cnt);
        }

        public void recordOngoingClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_ONGOING");
            Utils.saveLong(host, "SHARED_CLICK_ONGOING", ++cnt);
        }

        public void recordCompleteClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_COMPLETE");
            Utils.saveLong(host, "SHARED_CLICK_COMPLETE", ++cnt);
        }

        public void recordHelpClick() {
            long cnt = Utils.loadLong(host, "SHARED_CLICK_HELP");
            Utils.saveLong(host, "SHARED_CLICK_HELP", ++cnt);
        }

        /**
         * Does nothing when all seven counters are zero. Otherwise it reports them and resets
         * them. For example, recommend 3 and CPA 1 are sent as 3 and 1 with zeros for the rest,
         * and then all seven are set back to 0. Any exception is swallowed.
         */
        public void sendTabClickStats(String currentTab) {
            try {
                long recommendClick = Utils.loadLong(host, "SHARED_CLICK_RECOMMEND");
                long installClick = Utils.loadLong(host, "SHARED_CLICK_INSTALL");
                long cpaClick = Utils.loadLong(host, "SHARED_CLICK_CPA");
                long cpsClick = Utils.loadLong(host, "SHARED_CLICK_CPS");
                long ongoingClick = Utils.loadLong(host, "SHARED_CLICK_ONGOING");
                long completeClick = Utils.loadLong(host, "SHARED_CLICK_COMPLETE");
                long helpClick = Utils.loadLong(host, "SHARED_CLICK_HELP");
                if (recommendClick + installClick + cpaClick + cpsClick + ongoingClick + completeClick + helpClick == 0) {
                    return;
                }

                Bundle params = new Bundle();
                params.putString("userId", DraririaSdk.getInstance().getEncodedUserId());
                params.putString("unitId", getUnitId());
                params.putLong("freeChargingStation1", recommendClick);
                params.putLong("freeChargingStation2", installClick);
                params.putLong("freeChargingStation3", cpaClick);
                params.putLong("freeChargingStation4", cpsClick);
                params.putLong("participationList1", ongoingClick);
                params.putLong("participationList2", completeClick);
                params.putLong("participationList3", helpClick);
                if (currentTab != null && !currentTab.equals("")) {
                    params.putString("refererTab", currentTab);
                }

                ReportQueue.getInstance().enqueueReport("offerwallTabClick", params);

                Utils.saveLong(host, "SHARED_CLICK_RECOMMEND", 0);
                Utils.saveLong(host, "SHARED_CLICK_INSTALL", 0);
                Utils.saveLong(host, "SHARED_CLICK_CPA", 0);
                Utils.saveLong(host, "SHARED_CLICK_CPS", 0);
                Utils.saveLong(host, "SHARED_CLICK_ONGOING", 0);
                Utils.saveLong(host, "SHARED_CLICK_COMPLETE", 0);
                Utils.saveLong(host, "SHARED_CLICK_HELP", 0);

            } catch (Throwable ignored) {
            }
        }

    }

    /**
     * Sorts by reward, highest first. Ties return 0, and Collections.sort is stable, so tied items
     * keep their incoming order. For example, rewards 100, 500, 300 become 500, 300, 100.
     */
    Comparator<SponsorshipItem> sponsorshipRewardComparator = new Comparator<SponsorshipItem>() {
        @Override
        public int compare(SponsorshipItem item0, SponsorshipItem item1) {
            long rewardAmount0 = item0.getRewardAmount();
            long rewardAmount1 = item1.getRewardAmount();
            return rewardAmount0 > rewardAmount1 ? -1 : rewardAmount0 == rewardAmount1 ? 0 : 1;
        }
    };
    Comparator<OfferwallItem> offerwallRewardComparator = new Comparator<OfferwallItem>() {
        @Override
        public int compare(OfferwallItem item0, OfferwallItem item1) {
            long rewardAmount0 = item0.getRewardAmount();
            long rewardAmount1 = item1.getRewardAmount();
            return rewardAmount0 > rewardAmount1 ? -1 : rewardAmount0 == rewardAmount1 ? 0 : 1;
        }
    };
    /**
     * Newest attendance first. The done-time comparator below orders completed campaigns the same
     * way.
     */
    Comparator<CampaignDone> attendTimeComparator = new Comparator<CampaignDone>() {
        @Override
        public int compare(CampaignDone campaign0, CampaignDone campaign1) {
            long attendTime0 = campaign0.getAttendTime();
            long attendTime1 = campaign1.getAttendTime();
            return attendTime0 > attendTime1 ? -1 : attendTime0 == attendTime1 ? 0 : 1;
        }
    };
    Comparator<CampaignDone> doneTimeComparator = new Comparator<CampaignDone>() {
        @Override
        public int compare(CampaignDone campaign0, CampaignDone campaign1) {
            long doneTime0 = campaign0.getDoneTime();
            long doneTime1 = campaign1.getDoneTime();
            return doneTime0 > doneTime1 ? -1 : doneTime0 == doneTime1 ? 0 : 1;
        }
    };
    /**
     * The tag most recently passed to showView. It is sent as the refererTab when click stats are
     * flushed.
     */
    String currentTab = "";

    /**
     * Its result goes to the validation request as the isRooted flag. It is true for any of the
     * three checks.
     */
    private boolean isDeviceRestricted() {
        DeviceEnvironmentChecker checker = DeviceEnvironmentChecker.getInstance();
        return checker.isRooted() || checker.isEmulator(this) || checker.isDebuggable();
    }

    /**
     * False when nothing has been loaded yet. The elapsed time is cut to whole seconds, so 3599.9
     * s counts as 3599 and is not yet expired.
     */
    private boolean isLoadExpired() {
        if (loadedAtMillis == 0L) return false;
        long elapsedSec = (System.currentTimeMillis() - loadedAtMillis) / 1000L;
        return elapsedSec >= 3600; // 60분
    }

    /**
     * Only counts after onStop recorded a stop during a NO_FILL countdown. For example, a cooldown
     * of 30000 ms is 30 s, and a stop 31 s ago makes this true. A cooldown of 0 is elapsed at
     * once.
     */
    private boolean isCooldownElapsed() {
        if (!stoppedWithNoFill) return false;
        long elapsedSec = (System.currentTimeMillis() - stopTimeMillis) / 1000L;
        return elapsedSec >= cooldownMillis / 1000L;
    }

    /**
     * Checks rvConfig first, so rewardedVideoAd is not touched when the RV section has been turned
     * off.
     */
    private boolean isRvLoaded() {
        return rvConfig != null && rewardedVideoAd.isLoaded(rvConfig.getRvUnitId());
    }

    /**
     * Skips when RV is off or has reached NETWORK_ERROR. An ad that is already loaded moves
     * straight to LOAD_SUCCESS, unless the last attempt failed, in which case a new load is
     * forced. A load is issued only when one is not already in flight.
     */
    private void tryLoadRewardedVideo() {
        if (!isRvEnabled()) return;

        // 로드 불가능한 최종 상태이면 재시도 금지
        if (rvState == RvLoadState.NETWORK_ERROR) return;

        // 실패 상태가 아니고 이미 ready 상태면 바로 전환
        if (rvState != RvLoadState.LOAD_OR_SHOW_FAILURE && isRvLoaded()) {
            rvState = RvLoadState.LOAD_SUCCESS;
            refreshViewsForState();
            return;
        }

        // 사용자가 실제로 클릭한 상태이면 로딩 화면을 보여줌
        if (showRequested) {
            setRvLoadingVisible(true);
        }

        // 이미 로딩 중이면 다시 요청하지 않음
        if (rvState != RvLoadState.LOADING) {
            rvState = RvLoadState.LOADING;
            rewardedVideoAd.load(rvConfig.getRvUnitId());
        }
    }

    /**
     * Fetches history again after the user's clicks and updates the ongoing and complete tabs.
     * Unlike fetchFilteredHistory, it keeps entries of every ad type. It marks entries that are
     * still on offer but does not rebuild the per-type offer lists.
     */
    private void fetchUserHistory() {
        setMainLoadingVisible(true);

        Call<UserHistory> call = AnalyticsReporter.getApi().getUserHistory(DraririaSdk.getInstance().getEncodedFullUserId(unitId));
        AnalyticsReporter.getInstance().enqueue(call, new Callback<UserHistory>() {
            @Override
            public void onFailure(Call<UserHistory> call, Throwable t) {
                if (!isActive) return;
                setMainLoadingVisible(false);
            }

            @Override
            public void onResponse(Call<UserHistory> call, Response<UserHistory> response) {
                if (!isActive) return;

                if (response.isSuccessful()) {
                    userHistory = response.body();
                    if (userHistory != null) {
                        if (userHistory.getAttendOfferwallList() != null) {
                            attendedCampaigns = userHistory.getAttendOfferwallList();
                        }

                        if (userHistory.getDoneOfferwallList() != null) {
                            doneCampaigns = userHistory.getDoneOfferwallList();
                        }
                    }

                    // Lookup maps keyed by sponsorship itemId and campaign groupId. A duplicate
                    // key keeps the last item.
                    Map<Integer, SponsorshipItem> tempSponsorshipMap = new HashMap<>();
                    Map<Integer, OfferwallItem> tempOfferwallMap = new HashMap<>();

                    if (sponsorship != null && sponsorship.getItems() != null) {
                        for (SponsorshipItem item : sponsorship.getItems()) {
                            tempSponsorshipMap.put(item.getItemId(), item);
                        }
                    }

                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        for (OfferwallItem item : offerwallInfo.getCampaignList()) {
                            tempOfferwallMap.put(item.getGroupId(), item);
                        }
                    }

                    // An attended entry whose sponsorship or campaign is still offered gets valid
                    // status 0.
                    for (CampaignDone attendedItem : attendedCampaigns) {
                        SponsorshipItem sponsorshipItem = attendedItem.getSponsorshipItem();
                        if (sponsorshipItem != null) {
                            if (tempSponsorshipMap.containsKey(sponsorshipItem.getItemId())) {
                                attendedItem.setValidStatus(0);
                            }

                        } else {
                            OfferwallItem offerwallItem = tempOfferwallMap.get(attendedItem.getGroupId());
                            if (offerwallItem != null) {
                                if (!offerwallItem.isRejoinable()) {
                                    tempOfferwallMap.remove(attendedItem.getGroupId());
                                }

                                attendedItem.setValidStatus(0);
                            }
                        }
                    }

                    // Both history lists are re-sorted newest first before the tabs redraw.
                    Collections.sort(attendedCampaigns, attendTimeComparator);
                    Collections.sort(doneCampaigns, doneTimeComparator);

                    FragmentManager fm = getSupportFragmentManager();
                    List<Fragment> fragments = fm.getFragments();
                    if (fragments != null && fragments.size() > 0) {
                        for (int j = 0; j < fragments.size(); j++) {
                            Fragment fragment = fragments.get(j);

                            // Only the two history fragments are refreshed. They read the lists
                            // that were just replaced above.
                            if (fragment.getTag().equals(VIEW_ONGOING) || fragment.getTag().equals(VIEW_COMPLETE)) {
                                ((RefreshableTab) fragment).refresh();

                            }
                        }
                    }

                }
                // The spinner is hidden on every response, including unsuccessful ones.
                setMainLoadingVisible(false);
            }
        });
    }

    /**
     * The counter must be set before the fetches start, because their callbacks decrement it. The
     * lists are cleared because prepareLists only appends.
     */
    private void resetAndReload() {
        pendingRequests = 3;
        sponsorshipItems.clear();
        cpiItems.clear();
        cpeItems.clear();
        cpaItems.clear();
        cpsItems.clear();
        attendedCampaigns.clear();
        doneCampaigns.clear();

        fetchSponsorshipList(spExcludeTypes);
        fetchOfferwallList(excludeAdTypes);
        fetchFilteredHistory();

        // The main spinner stays up until selectDefaultTab hides it after all three requests
        // finish.
        setMainLoadingVisible(true);
    }

    /**
     * Keeps only history entries of offerwall or sponsorship types, copies the entry's ad type
     * onto its nested sponsorship item, and in debug mode adds identifiers to titles. It counts
     * toward pendingRequests even on failure, so the list screen still appears.
     */
    private void fetchFilteredHistory() {
        Call<UserHistory> call = AnalyticsReporter.getApi().getUserHistory(DraririaSdk.getInstance().getEncodedFullUserId(unitId));
        AnalyticsReporter.getInstance().enqueue(call, new Callback<UserHistory>() {
            @Override
            public void onFailure(Call<UserHistory> call, Throwable t) {
                if (!isActive) return;
                onRequestFinished();
            }

            @Override
            public void onResponse(Call<UserHistory> call, Response<UserHistory> response) {
                if (!isActive) return;

                if (response.isSuccessful()) {
                    userHistory = response.body();
                    if (userHistory != null) {
                        if (userHistory.getAttendOfferwallList() != null) {
                            List<CampaignDone> filteredList = new ArrayList<>();
                            for (CampaignDone item : userHistory.getAttendOfferwallList()) {
                                if (AppEnvironment.isDebugMode()) {
                                    int spId = -1;
                                    if (item.getSponsorshipItem() != null) spId = item.getSponsorshipItem().getItemId();
                                    item.setTitle(item.getTitle() + "{" + item.getAdType() + ", " + item.getGroupId() + ", " + item.getCampaignKey() + ", " + spId + ", " + item.getNetwork() + ", " + item.isRejoinable() + "}");
                                }

                                if (item.getAdType() != null && (AdType.isOfferwall(item.getAdType()) || AdType.isSponsorship(item.getAdType()))) {
                                    if (item.getSponsorshipItem() != null && item.getAdType() != null) {
                                        item.getSponsorshipItem().setAdType(item.getAdType());
                                    }
                                    filteredList.add(item);
                                }
                            }
                            userHistory.setAttendOfferwallList(filteredList);
                        }

                        if (userHistory.getDoneOfferwallList() != null) {
                            List<CampaignDone> filteredList = new ArrayList<>();
                            for (CampaignDone item : userHistory.getDoneOfferwallList()) {
                                if (AppEnvironment.isDebugMode()) {
                                    int spId = -1;
                                    if (item.getSponsorshipItem() != null) spId = item.getSponsorshipItem().getItemId();
                                    item.setTitle(item.getTitle() + "{" + item.getAdType() + ", " + item.getGroupId() + ", " + item.getCampaignKey() + ", " + spId + ", " + item.getNetwork() + ", " + item.isRejoinable() + "}");
                                }

                                if (item.getAdType() != null && (AdType.isOfferwall(item.getAdType()) || AdType.isSponsorship(item.getAdType()))) {
                                    if (item.getSponsorshipItem() != null && item.getAdType() != null) {
                                        item.getSponsorshipItem().setAdType(item.getAdType());
                                    }

                                    filteredList.add(item);
                                }
                            }
                            userHistory.setDoneOfferwallList(filteredList);
                        }
                    }
                }
                onRequestFinished();
            }
        });
    }

    /**
     * If a load is already running for a user tap, only the spinner is shown and the listener
     * plays the ad when loading ends. Otherwise the call goes to the mediator, which expects
     * rvConfig to be non-null.
     */
    final void requestRewardedVideo() {
        // 재시도 중에도 버튼이 눌리면 로딩 UI를 즉시 표시
        if (showRequested && rvState == RvLoadState.LOADING) {
            setRvLoadingVisible(true);
            return;
        }
        rewardedVideoController.showOfferwallIfReady(rvConfig.getRvUnitId());
    }

    /**
     * A 300 ms alpha animation from 0 to 1 on the extended button. The listener is empty.
     */
    private void fadeInRvButton() {
        ObjectAnimator fade = ObjectAnimator.ofFloat(extendedRvButton, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade);
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Static, so other screens can ask the next onResume of this activity to jump to the ongoing
     * history view.
     */
    public static void requestReloadOnResume() {
        reloadOnResume = true;
    }

    /**
     * The reverse of fadeInRvButton: 300 ms from 1 to 0. The view stays in the layout.
     */
    private void fadeOutRvButton() {
        ObjectAnimator fade = ObjectAnimator.ofFloat(extendedRvButton, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(fade);
        set.setDuration(300);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationEnd(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }

    /**
     * Redraws the RV buttons for rvState. It does nothing while the main spinner is up, which is
     * why selectDefaultTab hides the spinner first. NO_FILL shows the attention icon alone.
     * TIME_LIMITED keeps the buttons disabled. Loading-related states update the button unless a
     * countdown owns it and replay any stored error. NETWORK_ERROR turns RV off.
     */
    private void refreshViewsForState() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        switch (rvState) {
            case NO_FILL:
                completedAttentionIcon.setVisibility(View.VISIBLE);
                extendedRvButton.setVisibility(View.GONE);
                shrunkRvButton.setVisibility(View.GONE);
                break;
            case TIME_LIMITED:
                setRvButtonsEnabled(false);
                if (extendedRvButton.getVisibility() == View.INVISIBLE) {
                    extendedRvButton.setVisibility(View.VISIBLE);
                }
                break;
            case OFFERWALL_RV_INFO_LOADED:
            case LOADING:
            case LOAD_SUCCESS:
            case LOAD_OR_SHOW_FAILURE:
            case UNEXPECTED_LOAD_FAILURE:
                if (!timerActive) {
                    updateRvButton(rvInfo);
                    if (lastError != null) {
                        handleRvError(lastError);
                    }
                }
                break;
            case NETWORK_ERROR:
                applyRvInfo(null);
                rvConfig = null;
                break;
        }
    }

    /**
     * A tap plays the ad only when it is loaded and the state is LOAD_SUCCESS. A stored error goes
     * to the failure path, and anything else requests a load, with showRequested making the result
     * play at once.
     */
    private void onRvButtonClicked() {
        if (!isRvEnabled()) return;

        showRequested = true; // 사용자가 실제로 재생을 요청함

        if (isRvLoaded() && rvState == RvLoadState.LOAD_SUCCESS) { // ready 상태
            rewardedVideoAd.show();
            // 노출 상태로 전이는 리스너에서 수행되며 showRequested를 여기서 false로 만들지 않습니다.
        } else if (lastError != null) {
            handleRvFailure();
        } else {
            requestRewardedVideo();
        }
    }

    /**
     * Clears the user's pending request and brings the buttons back. LOAD_OR_SHOW_FAILURE shows a
     * fallback dialog and starts another load. UNEXPECTED_LOAD_FAILURE shows the error dialog with
     * the stored error. Either way the stored error is cleared, so the next tap tries again.
     */
    private void handleRvFailure() {
        showRequested = false;
        // 실패 시 로딩 화면을 닫고 버튼 다시 표시
        setRvLoadingVisible(false);
        showRvButtonsIfAllowed(true);

        if (rvState == RvLoadState.LOAD_OR_SHOW_FAILURE) { // mediation and time out
            OfferwallDialogs.showFallbackDialog(this);
            requestRewardedVideo();
        } else if (rvState == RvLoadState.UNEXPECTED_LOAD_FAILURE) {
            OfferwallDialogs.showFallbackErrorDialog(this, lastError);
        }
        lastError = null;
    }

    /**
     * Configures the shared mediator for this screen: its RV info goes to applyRvInfo and its ad
     * events go to the listener below. Each callback ignores unit ids other than rvConfig's. A
     * load or load-failure event for another unit also resets the state to INITIALIZED.
     */
    private void initRewardedVideo() {
        if (rvConfig == null) return;
        rvState = RvLoadState.INITIALIZED;

        // The ad returned by the SDK is treated as the mediator, so both fields refer to one
        // object.
        rewardedVideoController = ((RewardedVideoMediator) getOrCreateRewardedVideoAd());
        rewardedVideoController.setOfferwallConfig(rvConfig);
        rewardedVideoController.setOfferwallCallback(this::applyRvInfo);

        // Countdowns are posted through this handler, so it must exist before applyRvInfo can
        // start a timer.
        mainHandler = new Handler(getMainLooper());
        final AdvancedOfferwallActivity activity = this;
        rewardedVideoController.replaceListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(String unitId, RewardItem item) {
                if (!unitId.equals(rvConfig.getRvUnitId())) {
                    return;
                }

                // With the reward unit disabled only the configured comment is shown. Otherwise
                // the amount and unit come from the latest rvInfo.
                if (rvConfig.isRvDisableRewardUnit()) {
                    OfferwallDialogs.showCommentDialog(activity, rvConfig.getRvRewardedComment());
                } else {
                    OfferwallDialogs.showRewardDialog(activity, rvConfig.getRvRewardedComment(), rvInfo.getRewardAmount(), rvInfo.getRewardUnit());
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String unitId) {
                if (!unitId.equals(rvConfig.getRvUnitId())) {
                    return;
                }

                // Loads the next ad as soon as the current one closes.
                requestRewardedVideo();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(String unitId, DraririaError error) {
                if (!unitId.equals(rvConfig.getRvUnitId())) {
                    rvState = RvLoadState.INITIALIZED;
                    return;
                }

                handleRvError(error);
            }

            @Override
            public void onRewardedVideoAdFailedToShow(String unitId, DraririaError error) {
                if (!unitId.equals(rvConfig.getRvUnitId())) {
                    return;
                }

                // A show called before loading keeps the load time. Any other show failure clears
                // it, so the 60-minute expiry no longer applies.
                if (error.getCode() != DraririaError.SHOW_CALLED_BEFORE_LOAD.getCode()) {
                    loadedAtMillis = 0L;
                }

                handleRvError(error);
            }

            @Override
            public void onRewardedVideoAdLoaded(String unitId) {
                if (!unitId.equals(rvConfig.getRvUnitId())) {
                    rvState = RvLoadState.INITIALIZED;
                    return;
                }

                // A running countdown owns the enabled state, so the buttons stay as the timer
                // left them.
                if (!timerActive) {
                    setRvButtonsEnabled(true);
                }

                rvState = RvLoadState.LOAD_SUCCESS;
                loadedAtMillis = System.currentTimeMillis();

                // 재시도 중이던 재생 요청이 있으면 로딩을 닫고 즉시 실행
                if (showRequested) {
                    setRvLoadingVisible(false);
                    showRvButtonsIfAllowed(true);

                    onRvButtonClicked();
                } else {
                    refreshViewsForState();
                }
            }

            @Override
            public void onRewardedVideoAdOpened(String unitId) {
                // Unlike the other callbacks, the state is reset before the unit check, so an ad
                // opening for any unit moves this screen to INITIALIZED.
                rvState = RvLoadState.INITIALIZED;
                if (!unitId.equals(rvConfig.getRvUnitId())) {
                    return;
                }

                // 노출 시작 후 60분 캐시 만료 타이머 해제
                loadedAtMillis = 0L;
                showRequested = false;
            }

        });
    }

    /**
     * Finds views, tags click targets and builds the sub menu. It needs offerwallUnitInfo to be
     * set, since the last step reads its default config. It runs from onCreate for extras and from
     * the unit-info response for deep links.
     */
    private void setUpViews() {
        setContentView(ResId.getLayoutId(getApplication(), "nps_activity_advanced_offerwall"));

        loadingLayout = findViewById(ResId.getId(this, "layout_loading"));
        rvLoadingLayout = findViewById(ResId.getId(this, "layout_offerwall_rv_loading"));

        rvFloatingSection = findViewById(ResId.getId(this, "cl_rv_floating_section"));
        completedAttentionIcon = findViewById(ResId.getId(this, "nps_fb_completed_attention"));
        extendedRvButton = findViewById(ResId.getId(this, "tv_extended_rv_floating_btn"));
        shrunkRvButton = findViewById(ResId.getId(this, "iv_shrunk_rv_floating_btn"));

        // Both RV buttons share one tag, so either of them reaches onRvButtonClicked.
        extendedRvButton.setTag(TAG_OFFERWALL_RV);
        extendedRvButton.setOnClickListener(this);

        shrunkRvButton.setTag(TAG_OFFERWALL_RV);
        shrunkRvButton.setOnClickListener(this);

        findViewById(ResId.getId(this, "layout_main_menu")).setBackgroundColor(ResourceStyleUtils.getBackgroundColor(this));

        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(ResourceStyleUtils.getColorByName(this, "_title_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(ResourceStyleUtils.getColorByName(this, "_title_color"));

        offerwallTab = findViewById(ResId.getId(this, "layout_offerwall"));
        offerwallTab.setTag(TAG_TAB_OFFERWALL);
        offerwallTab.setOnClickListener(this);

        historyTab = findViewById(ResId.getId(this, "layout_history"));
        historyTab.setTag(TAG_TAB_HISTORY);
        historyTab.setOnClickListener(this);

        View closeView = findViewById(ResId.getId(this, "iv_close"));
        closeView.setTag(TAG_CLOSE);
        closeView.setOnClickListener(this);

        // The close icon on the loading overlay shares TAG_CLOSE, so the user can leave while
        // lists are loading.
        View loadingCloseView = findViewById(ResId.getId(this, "iv_loading_close"));
        loadingCloseView.setTag(TAG_CLOSE);
        loadingCloseView.setOnClickListener(this);

        subMenuController.buildOfferwallSubMenu(offerwallUnitInfo.getOfferwallDefaultConfig());
    }

    /**
     * False once applyRvInfo(null) or a network error has cleared rvConfig. That turns off every
     * later RV step for the rest of this instance.
     */
    public boolean isRvEnabled() {
        return rvConfig != null && rvConfig.isRvUse();
    }

    /**
     * Applies changes queued by other screens through the static slots. In each of the four lists
     * only the first item matching a slot is changed, and the break that follows keeps the
     * for-each from reading a list it has just changed. For example, cpiItems [A(1), B(2), C(3)]
     * with target group 2 and replacement D becomes [A, D, C].
     */
    public void applyPendingRemovals() {
        if (removedItem == null && removedSponsorship == null && (replacementItem == null || targetItem == null)) {
            return;
        }

        for (OfferwallItem item : cpiItems) {
            if (removedItem != null && item.getGroupId() == removedItem.getGroupId()) {
                cpiItems.remove(item);
                break;
            }
            if (targetItem != null && item.getGroupId() == targetItem.getGroupId()) {
                int idx = cpiItems.indexOf(item);
                cpiItems.remove(idx);
                cpiItems.add(idx, replacementItem);
                break;
            }
        }

        for (OfferwallItem item : cpeItems) {
            if (removedItem != null && item.getGroupId() == removedItem.getGroupId()) {
                cpeItems.remove(item);
                break;
            }
            if (targetItem != null && item.getGroupId() == targetItem.getGroupId()) {
                int idx = cpeItems.indexOf(item);
                cpeItems.remove(idx);
                cpeItems.add(idx, replacementItem);
                break;
            }
        }

        for (OfferwallItem item : cpaItems) {
            if (removedItem != null && item.getGroupId() == removedItem.getGroupId()) {
                cpaItems.remove(item);
                break;
            }
            if (targetItem != null && item.getGroupId() == targetItem.getGroupId()) {
                int idx = cpaItems.indexOf(item);
                cpaItems.remove(idx);
                cpaItems.add(idx, replacementItem);
                break;
            }
        }

        for (OfferwallItem item : cpsItems) {
            if (removedItem != null && item.getGroupId() == removedItem.getGroupId()) {
                cpsItems.remove(item);
                break;
            }
            if (targetItem != null && item.getGroupId() == targetItem.getGroupId()) {
                int idx = cpsItems.indexOf(item);
                cpsItems.remove(idx);
                cpsItems.add(idx, replacementItem);
                break;
            }
        }

        // A persistent removal also drops the campaign from the source list, so a later
        // prepareLists will not add it again.
        if (removedCampaignItem != null && offerwallInfo != null) {
            for (OfferwallItem item : offerwallInfo.getCampaignList()) {
                if (item.getGroupId() == removedCampaignItem.getGroupId()) {
                    offerwallInfo.getCampaignList().remove(item);
                    break;
                }
            }
        }

        // Matches wrapped sponsorships by itemId in each list. Only items of a sponsorship ad type
        // are checked.
        if (removedSponsorship != null) {
            for (OfferwallItem item : cpiItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == removedSponsorship.getItemId()) {
                    cpiItems.remove(item);
                    break;
                }
            }

            for (OfferwallItem item : cpeItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == removedSponsorship.getItemId()) {
                    cpeItems.remove(item);
                    break;
                }
            }

            for (OfferwallItem item : cpaItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == removedSponsorship.getItemId()) {
                    cpaItems.remove(item);
                    break;
                }
            }

            for (OfferwallItem item : cpsItems) {
                if (AdType.isSponsorship(item.getAdType()) && item.getSponsorshipItem().getItemId() == removedSponsorship.getItemId()) {
                    cpsItems.remove(item);
                    break;
                }
            }

            // The persistent sponsorship slot is read only inside this block, so it takes effect
            // together with removedSponsorship, as markSponsorshipRemovedPersist sets them.
            if (removedSponsorshipPersist != null) {
                for (SponsorshipItem item : sponsorship.getItems()) {
                    if (item.getItemId() == removedSponsorshipPersist.getItemId()) {
                        sponsorship.getItems().remove(item);
                        break;
                    }
                }
            }
        }

        // Wraps the removed sponsorship as an offerwall item so the fragment step below handles
        // both kinds the same way. It replaces any removedItem set earlier.
        if (removedSponsorship != null) {
            removedItem = new OfferwallItem(removedSponsorship);
        }

        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                // Only the four offer tabs are updated. The recommend tab drops a
                // sponsorship-backed item only when the removal was persistent. Campaign items are
                // dropped from every offer tab when they cannot be rejoined.
                if (fragment.getTag().equals(VIEW_RECOMMEND) || fragment.getTag().equals(VIEW_CPI) || fragment.getTag().equals(VIEW_EVENT) || fragment.getTag().equals(VIEW_CPA)) {
                    if (fragment.getTag().equals(VIEW_RECOMMEND) && removedItem != null && removedItem.getSponsorshipItem() != null) {
                        if (removedSponsorship != null && removedSponsorshipPersist != null) {
                            ((RefreshableTab) fragment).applyRemoval(removedItem);
                        }
                    } else if (fragment.getTag().equals(VIEW_RECOMMEND) && removedItem != null && !removedItem.isRejoinable()) {
                        ((RefreshableTab) fragment).applyRemoval(removedItem);
                    } else if (!fragment.getTag().equals(VIEW_RECOMMEND) && removedItem != null && !removedItem.isRejoinable()) {
                        ((RefreshableTab) fragment).applyRemoval(removedItem);
                    }

                    // A replacement refreshes the tab when the new item can be rejoined, and
                    // otherwise removes that new item from the tab.
                    if (replacementItem != null && targetItem != null) {
                        if (replacementItem.isRejoinable()) {
                            ((RefreshableTab) fragment).refresh();
                        } else {
                            ((RefreshableTab) fragment).applyRemoval(replacementItem);
                        }
                    }
                }
            }
        }

        // All slots are cleared so the next onResume does not apply the same changes again.
        targetItem = null;
        replacementItem = null;
        removedItem = null;
        removedSponsorship = null;
        removedCampaignItem = null;
        removedSponsorshipPersist = null;
    }

    /**
     * Routes clicks by view tag, and views without a tag are ignored. The history tab also fetches
     * history again when clicks are pending. A sub-menu click checks that item in its own row and
     * then switches the fragment.
     */
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if (TextUtils.isEmpty(tag)) return;

        switch (tag) {
            case TAG_OFFERWALL_RV:
                onRvButtonClicked();
                break;
            case TAG_TAB_OFFERWALL:
                onTabClicked(tag);
                break;
            case TAG_TAB_HISTORY:
                onTabClicked(tag);
                refreshHistoryIfNeeded();
                break;
            case TAG_CLOSE:
                finish();
                break;
            case VIEW_RECOMMEND:
            case VIEW_CPI:
            case VIEW_EVENT:
            case VIEW_CPA:
            case VIEW_HELP:
            case VIEW_COMPLETE:
            case VIEW_ONGOING:
                subMenuController.checkSubMenuItemView(v);
                showView(tag);
                break;
        }
    }

    /**
     * Left empty without calling super, so nothing is restored here. The screen is rebuilt from
     * the intent and the network.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Also left empty without calling super, so the superclass's own saving is skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Exits at once when the SDK reports no activity, or when no unit id can be found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DraririaSdk.getInstance().hasActivity()) {
            finish();
            return;
        }

        isActive = true;
        fragmentNavigator = new FragmentNavigator(this);
        subMenuController = new SubMenuController(this);
        clickStatsTracker = new ClickStatsTracker(this);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        // Deep-link launch. parseDeepLink sets the unit id and exclusions, and setup then goes on
        // from the unit-info response. The check below only tests that the last segment is a
        // number: "/a/u1/5" passes, while "/a/u1" fails on "u1" and shows the default dialog.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
            parseDeepLink(uri);
            fetchOfferwallUnitInfo();

            try {
                String orgParams = uri.getPath();
                String pathParams = orgParams.replaceFirst("/", "");
                String[] params = pathParams.split("/");

                Integer.parseInt(params[params.length - 1]);

            } catch (Exception e) {
                OfferwallDialogs.showDefaultDialog(this);
            }

            return;
        }

        // Extras launch. Each excluded type is stored twice, as "X" for the offerwall request and
        // "SP_X" for the sponsorship request.
        if (getIntent() != null && getIntent().getExtras() != null) {
            offerwallUnitInfo = (OfferwallUnitInfo) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_UNIT_INFO");
            unitId = getIntent().getStringExtra("BUNDLE_UNIT_ID");

            ArrayList<String> exceptList = (ArrayList<String>) getIntent().getSerializableExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST");
            for (String exceptAdTyp : exceptList) {
                spExcludeTypes.add("SP_" + exceptAdTyp);
                excludeAdTypes.add(exceptAdTyp);
            }

            rvConfig = (OfferwallUnitInfo.RVConfig) getIntent().getSerializableExtra("BUNDLE_OFFERWALL_RV_CONFIG");
        }

        if (TextUtils.isEmpty(unitId)) {
            finish();
            return;
        }

        setUpViews();
        // Only a valid entry loads lists, starts RV and colors the status bar. For an invalid
        // entry, validateEntry has already shown the dialog.
        validateEntry(new ValidationCallback() {
            @Override
            public void onValidated(boolean valid) {
                if (valid) {
                    resetAndReload();

                    if (isRvEnabled()) {
                        initRewardedVideo();
                        requestRewardedVideo();
                    }

                    applyStatusBarColor(AdvancedOfferwallActivity.this);
                }
            }
        });
    }

    /**
     * Receives the validation verdict. On network failure it is called with false.
     */
    interface ValidationCallback {
        void onValidated(boolean valid);
    }

    /**
     * isActive is cleared first so in-flight callbacks drop their results. The shared mediator is
     * detached from this screen, click stats are flushed with the last tab as referrer, and a
     * running countdown is cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;

        if (rewardedVideoController != null) {
            rewardedVideoController.replaceListener(null);
            rewardedVideoController.setOfferwallConfig(null);
        }

        final String referrer = getCurrentTab();
        if (clickStatsTracker != null) {
            clickStatsTracker.sendTabClickStats(referrer);
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * A new intent closes this instance and starts a fresh one. Instance state starts over, while
     * the static fields carry over.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish(); // 기존 액티비티와 리스너를 제거
        startActivity(intent);
    }

    /**
     * Pending removals are applied before anything else, so the refreshes below already see the
     * edited lists.
     */
    @Override
    protected void onResume() {
        super.onResume();
        applyPendingRemovals();

        // A reload request from another screen opens the history tab on its ongoing item and hides
        // the RV section.
        if (reloadOnResume) {
            reloadOnResume = false;
            activateHistoryTab();
            subMenuController.showHistorySubMenu();
            subMenuController.selectSubMenuItem("VIEW_ONGOING");

            if (isRvEnabled()) {
                rvFloatingSection.setVisibility(View.GONE);
            }
        }

        // 클릭 이벤트가 있을 때만 refresh
        if (fragmentNavigator != null && pendingClickCount > 0) {
            String currentTag = fragmentNavigator.getCurrentTag();
            switch (currentTag) {
                case VIEW_ONGOING:
                case VIEW_COMPLETE:
                case VIEW_HELP:
                    refreshHistoryIfNeeded();
                    break;
            }
        }

        // After a NO_FILL stop whose cooldown has passed, the state is reset and a new ad is
        // requested. Otherwise a load older than 60 minutes is replaced. The stop markers are
        // cleared in both cases, and the cooldown is kept only while a NO_FILL countdown is still
        // running.
        if (isRvEnabled()) {
            if (stoppedWithNoFill && isCooldownElapsed()) {
                timerActive = false;
                rvState = RvLoadState.INITIALIZED;
                requestRewardedVideo();
            } else if (isLoadExpired()) {
                tryLoadRewardedVideo();
            }

            stoppedWithNoFill = false;
            stopTimeMillis = 0L;

            if (!timerActive || rvState != RvLoadState.NO_FILL) {
                cooldownMillis = 0L;
            }
        }
    }

    /**
     * Records the stop only while a NO_FILL countdown runs, so onResume can tell whether the
     * cooldown passed while the app was away.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timerActive && rvState == RvLoadState.NO_FILL) {
            stopTimeMillis = System.currentTimeMillis();
            stoppedWithNoFill = true;
        }
    }

    /**
     * Picks the first config entry marked as the default and maps its name plus "Tab" to a view.
     * For example, [RECOMMEND, CPS marked default] gives "CPSTab" and then VIEW_EVENT. A name with
     * no case falls back to recommend. With null config, recommend is shown twice, and the second
     * call is a no-op in the navigator.
     */
    private void selectDefaultTab() {
        String defaultTab = "";
        if (getOfferwallUnitInfo2().getOfferwallDefaultConfig() != null) {
            for (OfferwallDefaultConfig config : getOfferwallUnitInfo2().getOfferwallDefaultConfig()) {
                if (config.getDefaultTab()) {
                    defaultTab = config.getName() + "Tab";
                    break;
                }
            }
        } else {
            showView(VIEW_RECOMMEND);
        }

        switch (defaultTab) {
            case "RECOMMENDTab":
                subMenuController.checkSubMenuByTag(VIEW_RECOMMEND);
                showView(VIEW_RECOMMEND);
                break;
            case "CPETab":
                subMenuController.checkSubMenuByTag(VIEW_CPI);
                showView(VIEW_CPI);
                break;
            case "CPSTab":
                subMenuController.checkSubMenuByTag(VIEW_EVENT);
                showView(VIEW_EVENT);
                break;
            case "CPATab":
                subMenuController.checkSubMenuByTag(VIEW_CPA);
                showView(VIEW_CPA);
                break;
            default: // Defaults to showing VIEW_RECOMMEND
                subMenuController.checkSubMenuByTag(VIEW_RECOMMEND);
                showView(VIEW_RECOMMEND);
                break;
        }

        // Every tab fragment redraws from the lists prepareLists has just built.
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (fragment instanceof RefreshableTab) {
                    ((RefreshableTab) fragment).refresh();
                }
            }
        }

        // The spinner must be hidden first, or refreshViewsForState would return without drawing
        // the RV buttons.
        setMainLoadingVisible(false);
        if (isRvEnabled() && loadingLayout.getVisibility() == View.GONE) {
            rvFloatingSection.setVisibility(View.VISIBLE);
            refreshViewsForState();
        }
    }

    private String getInstallerName() {
        return Utils.getUserAgent(this).getInstallerName();
    }

    private String getDeviceModel() {
        return Utils.getUserAgent(this).getModel();
    }

    /**
     * Created once under the lock and reused for the life of this instance.
     */
    private RewardedVideoAd getOrCreateRewardedVideoAd() {
        synchronized (rewardedVideoLock) {
            if (rewardedVideoAd == null) {
                rewardedVideoAd = DraririaSdk.getInstance().getRewardedVideoAd(this);
            }
            return rewardedVideoAd;
        }
    }

    // 0. 유닛의 오퍼월 설정값 얻어옴
    private void fetchOfferwallUnitInfo() {
        // Deep-link setup. An inactive unit or a failed family-policy check shows an error and
        // stops. Otherwise the response becomes the unit info, and the same steps as the extras
        // path follow. rvConfig is taken from the response inside the valid branch, so RV starts
        // only after entry is validated.
        String siteUserId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);

        Call<OfferwallUnitInfo> call = AnalyticsReporter.getApi().getOfferwallUnitInfo(unitId, DraririaSdk.getInstance().getChildYn(), siteUserId);
        AnalyticsReporter.getInstance().enqueue(call, new Callback<OfferwallUnitInfo>() {
            @Override
            public void onFailure(Call<OfferwallUnitInfo> call, Throwable t) {
                OfferwallDialogs.showErrorDialog(AdvancedOfferwallActivity.this, DraririaError.NETWORK_ERROR);
                Logger.debug("유닛 정보 받아오기 실패 - " + DraririaError.NETWORK_ERROR);
            }

            @Override
            public void onResponse(Call<OfferwallUnitInfo> call, Response<OfferwallUnitInfo> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (!response.body().isUnitActive()) {
                        OfferwallDialogs.showErrorDialog(AdvancedOfferwallActivity.this, DraririaError.SERVER_SETTING_ERROR);
                        Logger.debug("유닛 정보 받아오기 실패 - " + DraririaError.SERVER_SETTING_ERROR);
                        return;
                    }

                    if (!response.body().isAllowedFamilyPolicy()) {
                        OfferwallDialogs.showErrorDialog(AdvancedOfferwallActivity.this, DraririaError.GOOGLE_FAMILY_ERROR);
                        Logger.debug("유닛 정보 받아오기 실패 - " + DraririaError.GOOGLE_FAMILY_ERROR);
                        return;
                    }

                    offerwallUnitInfo = response.body();
                    // The response's guid is passed to the SDK as its custom id, and its theme
                    // type is applied before any view is built.
                    DraririaSdk.getInstance().setCustomId(offerwallUnitInfo.getGuid());
                    ResourceStyleUtils.applyThemeType(offerwallUnitInfo.getApiOfferwallThemeType());

                    Logger.debug("getOfferwallUnitInfo() => onResponse: offerwallUnitInfo =" + offerwallUnitInfo);

                    // parseDeepLink leaves the unit id null for a short path, and this check exits
                    // before views are built.
                    if (TextUtils.isEmpty(unitId)) {
                        finish();
                        return;
                    }

                    setUpViews();
                    validateEntry(new ValidationCallback() {
                        @Override
                        public void onValidated(boolean valid) {
                            if (valid) {
                                resetAndReload();
                                if (offerwallUnitInfo.getRvConfig() != null) {
                                    rvConfig = offerwallUnitInfo.getRvConfig();
                                }
                                if (isRvEnabled()) {
                                    initRewardedVideo();
                                    requestRewardedVideo();
                                }

                                applyStatusBarColor(AdvancedOfferwallActivity.this);
                            }
                        }
                    });
                } else {
                    OfferwallDialogs.showErrorDialog(AdvancedOfferwallActivity.this, DraririaError.INTERNAL_ERROR);
                    Logger.debug("유닛 정보 받아오기 실패 - " + DraririaError.INTERNAL_ERROR);
                }
            }
        });
    }

    /**
     * Static, so ClickStatsTracker and other screens can read the unit id without an instance.
     */
    public static String getUnitId() {
        return unitId;
    }

    public static void incrementClickCount() {
        pendingClickCount++;
    }

    /**
     * This getter and the list getters below return the live fields, not copies, so changes made
     * through them change this screen's state.
     */
    public List<CampaignDone> getAttendedCampaigns() {
        return attendedCampaigns;
    }

    public List<OfferwallItem> getCpaItems() {
        return cpaItems;
    }

    public List<OfferwallItem> getCpeItems() {
        return cpeItems;
    }

    public List<OfferwallItem> getCpiItems() {
        return cpiItems;
    }

    public List<OfferwallItem> getCpsItems() {
        return cpsItems;
    }

    public ArrayList<String> getExcludeAdTypes() {
        return excludeAdTypes;
    }

    public OfferwallUnitInfo getOfferwallUnitInfo2() {
        return offerwallUnitInfo;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public ArrayList<String> getSpExcludeTypes() {
        return spExcludeTypes;
    }

    public List<SponsorshipItem> getSponsorshipItems() {
        return sponsorshipItems;
    }

    /**
     * Adds up rewards across the four per-type lists only. Sponsorships count only when wrapped
     * into the CPA or CPS list. For example, CPA [100, 50] and CPS [30] give 180.
     */
    public long getTotalReward() {
        long totalReward = 0;

        for (OfferwallItem item : cpaItems) {
            totalReward += item.getRewardAmount();
        }

        for (OfferwallItem item : cpiItems) {
            totalReward += item.getRewardAmount();
        }

        for (OfferwallItem item : cpeItems) {
            totalReward += item.getRewardAmount();
        }

        for (OfferwallItem item : cpsItems) {
            totalReward += item.getRewardAmount();
        }

        return totalReward;
    }

    /**
     * Receives RV info from the mediator. Null turns off the RV section and drops rvConfig.
     * Otherwise a time limit takes precedence over no-fill when choosing the state and its
     * countdown. A load is attempted unless the info says no-fill.
     */
    private void applyRvInfo(OfferwallRVInfo info) {
        if (rvInfo != null) {
            rvInfo = null;
        }

        if (info == null) {
            rvFloatingSection.setVisibility(View.GONE);
            rvState = RvLoadState.NETWORK_ERROR;
            rvConfig = null;
            return;
        }

        rvInfo = info;
        if (rvInfo.isTimeLimited()) {
            rvState = RvLoadState.TIME_LIMITED;
            startCoolTimeTimer(rvInfo);
        } else if (rvInfo.isNoFill()) {
            rvState = RvLoadState.NO_FILL;
            startRefreshTimer(rvInfo);
        } else {
            rvState = RvLoadState.OFFERWALL_RV_INFO_LOADED;
        }

        refreshViewsForState();

        // 광고 미적재 상태면 자동 로드 생략
        if (!rvInfo.isNoFill()) {
            tryLoadRewardedVideo();
        }
    }

    /**
     * Disables the buttons and shows the remaining time on every call. It starts a RewardCountdown
     * of limitedTime seconds with 1 s ticks, but only if no countdown is running. timerActive is
     * set before the posted start runs, so a second call in between also returns early.
     * mainHandler must already exist.
     */
    private void startCoolTimeTimer(OfferwallRVInfo rvInfo) {
        setRvButtonsEnabled(false);
        updateCoolTimeText(rvInfo.getLimitedTime());

        // Timer already running.
        if (timerActive) {
            return;
        }

        mainHandler.post(() -> countDownTimer = new RewardCountdown(
                AdvancedOfferwallActivity.this,
                rvInfo.getLimitedTime() * 1000L,
                1000L,
                rvInfo)
                .start());

        timerActive = true;
    }

    public List<CampaignDone> getDoneCampaigns() {
        return doneCampaigns;
    }

    /**
     * These four codes count as recoverable. NETWORK_ERROR is then handled separately in
     * handleRvError.
     */
    private boolean isRetryableError(int code) {
        return code == DraririaError.INTERNAL_ERROR.getCode() || code == DraririaError.INVALID_REQUEST.getCode() || code == DraririaError.NETWORK_ERROR.getCode() || code == DraririaError.SHOW_CALLED_BEFORE_LOAD.getCode();
    }

    /**
     * Reports the validation outcome. A pass carries the user id, and a failure carries the stored
     * result's code and messages, using "" for any missing text.
     */
    private void logOfferwallView(boolean validationResult) {
        Bundle params = new Bundle();
        params.putString("unitId", unitId);
        params.putInt("result", validationResult ? 1 : 0);

        if (validationResult) {
            params.putString("userId", DraririaSdk.getInstance().getEncodedUserId());

        } else {
            if (this.validationResult != null) {
                params.putInt("code", this.validationResult.getCode());

                String message = "";
                if (this.validationResult != null && this.validationResult.getMessage() != null) {
                    message = this.validationResult.getMessage();
                }
                params.putString("message", message);

                String clientTitle = "";
                if (this.validationResult != null && this.validationResult.getClientTitle() != null) {
                    clientTitle = this.validationResult.getClientTitle();
                }
                params.putString("clientTitle", clientTitle);

                String clientMessage = "";
                if (this.validationResult != null && this.validationResult.getClientMessage() != null) {
                    clientMessage = this.validationResult.getClientMessage();
                }
                params.putString("clientMessage", clientMessage);
            }
        }

        ReportQueue.getInstance().enqueueReport("offerwallView", params);
    }

    /**
     * Reports a validation that never gave a usable result: 1 for a request failure, 2 for an
     * unsuccessful response. Any other type sends empty strings.
     */
    private void logErrorResult(int type) {
        String clientTitle = "";
        String clientMessage = "";
        String message = "";
        if (type == 1) {
            clientTitle = getString(ResId.getStringId(this, "nps_offerwall_dialog_server_error_text1"));
            clientMessage = getString(ResId.getStringId(this, "nps_offerwall_dialog_server_error_text2"));
            message = "Network error";
        } else if (type == 2) {
            clientTitle = getString(ResId.getStringId(this, "nps_offerwall_dialog_unknown_error_text1"));
            clientMessage = getString(ResId.getStringId(this, "nps_offerwall_dialog_unknown_error_text2"));
            message = "Unknown error";
        }

        Bundle params = new Bundle();
        params.putString("unitId", unitId);
        params.putInt("result", 0);
        params.putString("clientTitle", clientTitle);
        params.putString("clientMessage", clientMessage);
        params.putString("message", message);

        ReportQueue.getInstance().enqueueReport("offerwallView", params);
    }

    /**
     * Sets the status bar to the theme background on API 21 and up. The added flag is needed for
     * setStatusBarColor to take effect.
     */
    private void applyStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ResourceStyleUtils.getBackgroundColor(this));
        }
    }

    /**
     * Both button forms are always enabled or disabled together.
     */
    private void setRvButtonsEnabled(boolean enabled) {
        extendedRvButton.setEnabled(enabled);
        shrunkRvButton.setEnabled(enabled);
    }

    /**
     * Sets the width back to wrap content, which undoes the fixed width from updateCoolTimeText.
     * An uncapped unit in default mode shows the default title and starts a 5 s
     * SwapVisibilityCountdown with 1 s ticks. Outside default mode the shrunk button is shown. A
     * capped unit shows views and cap, for example 2 and 5, and leaves default mode for good.
     */
    void updateRvButton(OfferwallRVInfo info) {
        if (info == null) return;

        setRvButtonsEnabled(true);

        extendedRvButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        extendedRvButton.requestLayout();

        if (info.getUnitFrequencyCap() == 0) {
            if (defaultTitleMode) {
                extendedRvButton.setText(getString(ResId.getStringId(this, "nps_offerwall_rv_floating_title_default")));

                if (timerActive) {
                    return;
                }

                mainHandler.post(() -> countDownTimer = new SwapVisibilityCountdown(
                        AdvancedOfferwallActivity.this,
                        5000L,
                        1000L)
                        .start());

                timerActive = true;
            } else {
                shrunkRvButton.setVisibility(View.VISIBLE);
                extendedRvButton.setVisibility(View.INVISIBLE);
            }
        } else {
            String rvViewCount = getString(ResId.getStringId(this, "nps_offerwall_rv_floating_title_with_cap"),
                    info.getUserViewCount(), info.getUnitFrequencyCap());
            extendedRvButton.setText(rvViewCount);
            defaultTitleMode = false;
        }
    }

    /**
     * Switching to offerwall shows the RV section unless loading failed unexpectedly. Switching to
     * history always hides it.
     */
    private void onTabClicked(String tag) {
        if (tag.equals(TAG_TAB_OFFERWALL)) {
            activateOfferwallTab();
            subMenuController.showOfferwallSubMenu();

            if (isRvEnabled() // 리워드 비디오 설정값
                && rvState != RvLoadState.UNEXPECTED_LOAD_FAILURE) { // 리워드 비디오 에러
                rvFloatingSection.setVisibility(View.VISIBLE);
            }
        } else if (tag.equals(TAG_TAB_HISTORY)) {
            activateHistoryTab();
            subMenuController.showHistorySubMenu();

            if (isRvEnabled()) {
                rvFloatingSection.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The RV loading overlay is separate from the main spinner, and while it is visible the RV
     * button helpers return early.
     */
    private void setRvLoadingVisible(boolean visible) {
        rvLoadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Pre-decrement means the third finished request reaches zero: 3, 2, 1, 0. Once all are in,
     * the offerwall tab is activated, the lists are merged, and the default tab is chosen.
     */
    private void onRequestFinished() {
        if (--pendingRequests == 0) {
            if (!isActive) {
                return;
            }

            onTabClicked(TAG_TAB_OFFERWALL);

            // prepareLists runs on a separate thread, but future.get() blocks this thread until it
            // finishes. The lists are therefore complete before selectDefaultTab refreshes the
            // fragments. If prepareLists throws, selectDefaultTab is skipped and the error dialog
            // closes the offerwall.
            ExecutorService listExecutor = Executors.newSingleThreadExecutor();
            Future<Boolean> future = listExecutor.submit(() -> {
                prepareLists();
                return true;
            });
            // Shutting down right after submitting lets the single worker thread end once
            // prepareLists finishes.
            listExecutor.shutdown();

            try {
                future.get();
                selectDefaultTab();

            } catch (Exception e) {
                OfferwallDialogs.showErrorDialog(this, DraririaError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * The action codes 0, 1 and 2 fade the extended button in or out. Code 0 always fades it in,
     * while fade-out uses 2 in default or timer mode and 1 for a capped unit. An uncapped unit
     * outside default mode always shows only the shrunk button.
     */
    public void updateRvVisibilityOnAction(int action) {
        if (!isRvEnabled() || rvInfo == null || rvLoadingLayout.getVisibility() == View.VISIBLE) return;
        if (rvInfo.isNoFill()) return;

        completedAttentionIcon.setVisibility(View.GONE);

        if (defaultTitleMode || timerActive) {
            if (action == 0) {
                fadeInRvButton();
            } else if (action == 2) {
                fadeOutRvButton();
            }
        } else if (rvInfo.getUnitFrequencyCap() == 0) {
            extendedRvButton.setVisibility(View.INVISIBLE);
            shrunkRvButton.setVisibility(View.VISIBLE);
        } else {
            if (action == 0) {
                fadeInRvButton();
            } else if (action == 1) {
                fadeOutRvButton();
            }
        }
    }

    /**
     * Sends the user id, the device restriction flag, the model and the installer for an entry
     * check. Entry is valid only when the result flag is true and the code equals 1. Each failure
     * branch calls back with false, logs the reason and shows a dialog on the UI thread.
     */
    private void validateEntry(ValidationCallback callback) {
        String siteUserId = DraririaSdk.getInstance().getEncodedFullUserId(unitId);
        boolean isRooted = isDeviceRestricted();
        Call<OfferwallEntryValidationResult> call = AnalyticsReporter.getApi().postValidateClient(
                siteUserId,
                isRooted,
                getDeviceModel(),
                getInstallerName());
        AnalyticsReporter.getInstance().enqueue(call, new Callback<OfferwallEntryValidationResult>() {
            @Override
            public void onFailure(Call<OfferwallEntryValidationResult> call, Throwable t) {
                callback.onValidated(false);
                logErrorResult(1);

                runOnUiThread(() -> {
                    OfferwallDialogs.showRetryDialog(AdvancedOfferwallActivity.this, true);
                });
            }

            @Override
            public void onResponse(Call<OfferwallEntryValidationResult> call, Response<OfferwallEntryValidationResult> response) {
                if (response.isSuccessful() && response.body() != null) {
                    validationResult = response.body();
                    if (validationResult.isResult() && validationResult.getCode() == 1) {
                        callback.onValidated(true);
                        logOfferwallView(true);
                    } else {
                        callback.onValidated(false);
                        logOfferwallView(false);

                        runOnUiThread(() -> {
                            OfferwallDialogs.showMessageDialog(
                                    AdvancedOfferwallActivity.this,
                                    validationResult.getClientTitle(),
                                    validationResult.getClientMessage());
                        });
                    }
                } else {
                    callback.onValidated(false);
                    logErrorResult(2);

                    runOnUiThread(() -> {
                        OfferwallDialogs.showRetryDialog(AdvancedOfferwallActivity.this, "", true);
                    });
                }
            }
        });
    }

    /**
     * Leaves default title mode and starts a ResetCountdown of refreshSec seconds with 1 s ticks,
     * unless a countdown is already running.
     */
    private void startRefreshTimer(OfferwallRVInfo rvInfo) {
        if (defaultTitleMode) {
            defaultTitleMode = false;
        }

        // Timer already running.
        if (timerActive) {
            return;
        }

        mainHandler.post(() -> countDownTimer = new ResetCountdown(
                AdvancedOfferwallActivity.this,
                rvInfo.getRefreshSec() * 1000L,
                1000L)
                .start());

        timerActive = true;
    }

    /**
     * Swaps both tab icons and title colors to the history look. activateOfferwallTab does the
     * reverse.
     */
    private void activateHistoryTab() {
        findViewById(ResId.getId(this, "view_offerwall")).setBackgroundResource(ResourceStyleUtils.getDrawableByName(this, "_ic_offerwall_reverse"));
        findViewById(ResId.getId(this, "view_history")).setBackgroundResource(ResourceStyleUtils.getDrawableByName(this, "_ic_history"));

        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(ResourceStyleUtils.getColorByName(this, "_title_disable_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(ResourceStyleUtils.getColorByName(this, "_title_color"));
    }

    public void setCurrentTab(String tab) {
        currentTab = tab;
    }

    /**
     * NO_FILL and TIME_LIMIT are not stored as errors. They go back through applyRvInfo, which
     * derives the state again from rvInfo's own flags and starts the matching timer. If no rvInfo
     * has arrived yet, that call takes the null path and disables the RV section. A NO_FILL while
     * rvInfo still reports a fill keeps NO_FILL and waits for the refresh countdown to load again.
     */
    private void handleRvError(DraririaError error) {
        if (error.getCode() == DraririaError.NO_FILL.getCode()) { // 광고 미적재
            rvState = RvLoadState.NO_FILL;
            if (rvInfo == null || rvInfo.isNoFill()) {
                applyRvInfo(rvInfo);
            } else {
                startRefreshTimer(rvInfo);
                refreshViewsForState();
            }
            return;
        }

        if (error.getCode() == DraririaError.TIME_LIMIT.getCode()) { // 시간 제한
            rvState = RvLoadState.TIME_LIMITED;
            applyRvInfo(rvInfo);
            return;
        }

        // Only the first such error is kept, so handleRvFailure reports the error that began the
        // failure.
        if (lastError == null) {
            lastError = error;
        }

        // Mediation and timeout errors can be retried through the fallback dialog. Other
        // recoverable codes become UNEXPECTED_LOAD_FAILURE, except a network error, which turns RV
        // off. Codes outside both groups leave the state as it was.
        if (error.getCode() == DraririaError.MEDIATION_ERROR.getCode() || error.getCode() == DraririaError.TIME_OUT.getCode()) {
            rvState = RvLoadState.LOAD_OR_SHOW_FAILURE;
        } else if (isRetryableError(error.getCode())) {
            rvState = RvLoadState.UNEXPECTED_LOAD_FAILURE;
            if (error.getCode() == DraririaError.NETWORK_ERROR.getCode()) {
                rvState = RvLoadState.NETWORK_ERROR;
                applyRvInfo(null);
                rvConfig = null;
            }
        }

        // 사용자가 실제로 클릭한 상태에서 실패했다면 즉시 실패 처리(버튼 표시 + 알럿)
        if (showRequested) {
            handleRvFailure();
        }
    }

    /**
     * The exclusions are sent as one string: ["SP_CPS", "SP_CPA"] becomes "[SP_CPS, SP_CPA]"
     * through Arrays.toString and then "SP_CPS, SP_CPA" once the brackets are removed. An empty
     * list sends "". Only items of a sponsorship ad type are kept.
     */
    private void fetchSponsorshipList(List<String> exceptList) {
        String exceptListStr = Arrays.toString(exceptList.toArray()).replace("[", "").replace("]", "");

        Call<Sponsorship> call = AnalyticsReporter.getApi().getSponsorshipList(
                DraririaSdk.getInstance().getEncodedFullUserId(unitId),
                exceptListStr);
        AnalyticsReporter.getInstance().enqueue(call, new Callback<Sponsorship>() {
            @Override
            public void onFailure(Call<Sponsorship> call, Throwable t) {
                if (!isActive) return;
                onRequestFinished();
            }

            @Override
            public void onResponse(Call<Sponsorship> call, Response<Sponsorship> response) {
                if (!isActive) return;

                if (response.isSuccessful()) {
                    sponsorship = response.body();
                    if (sponsorship != null && sponsorship.getItems() != null) {
                        List<SponsorshipItem> filteredList = new ArrayList<>();
                        for (SponsorshipItem item : sponsorship.getItems()) {
                            if (AppEnvironment.isDebugMode()) {
                                item.setAdvertiserName(item.getAdvertiserName() + "{" + item.getAdType() + "}");
                            }

                            if (item.getAdType() != null && AdType.isSponsorship(item.getAdType())) {
                                filteredList.add(item);
                            }
                        }

                        Logger.debug("rawListSponsorship : " + filteredList.size());
                        sponsorship.setItems(filteredList);
                    }
                }
                onRequestFinished();
            }
        });
    }

    /**
     * Searches the recommend sponsorships first, skipping hidden big-banner items and SP_CPS when
     * CPS is excluded. It then searches the sponsorships wrapped in the CPS, CPA, CPE and CPI
     * lists, skipping any excluded type. Each list is copied before the loop, so the search reads
     * a fixed snapshot. It returns null when nothing matches.
     */
    public SponsorshipItem findSponsorshipById(int itemId) {
        boolean isCpsExecept = getExcludeAdTypes().contains("CPS");
        for (SponsorshipItem item : getSponsorshipItems()) {
            if (!item.isHideBigBanner() && (!item.getAdType().equals("SP_CPS") || !isCpsExecept)) {
                if (item.getItemId() == itemId) {
                    return item;
                }
            }
        }

        if (!getExcludeAdTypes().contains("CPS")) {
            List<OfferwallItem> listCopy = new ArrayList<>(getCpsItems());
            for (OfferwallItem item : listCopy) {
                if (item.getSponsorshipItem() != null && item.getSponsorshipItem().getItemId() == itemId) {
                    return item.getSponsorshipItem();
                }
            }
        }

        if (!getExcludeAdTypes().contains("CPA")) {
            List<OfferwallItem> listCopy = new ArrayList<>(getCpaItems());
            for (OfferwallItem item : listCopy) {
                if (item.getSponsorshipItem() != null && item.getSponsorshipItem().getItemId() == itemId) {
                    return item.getSponsorshipItem();
                }
            }
        }

        if (!getExcludeAdTypes().contains("CPE")) {
            List<OfferwallItem> listCopy = new ArrayList<>(getCpeItems());
            for (OfferwallItem item : listCopy) {
                if (item.getSponsorshipItem() != null && item.getSponsorshipItem().getItemId() == itemId) {
                    return item.getSponsorshipItem();
                }
            }
        }

        if (!getExcludeAdTypes().contains("CPI")) {
            List<OfferwallItem> listCopy = new ArrayList<>(getCpiItems());
            for (OfferwallItem item : listCopy) {
                if (item.getSponsorshipItem() != null && item.getSponsorshipItem().getItemId() == itemId) {
                    return item.getSponsorshipItem();
                }
            }
        }

        return null;
    }

    /**
     * Uses the same guards as updateRvVisibilityOnAction. With false, default, timer and capped
     * modes leave the buttons as they are. An uncapped unit outside default mode always shows only
     * the shrunk button.
     */
    public void showRvButtonsIfAllowed(boolean clickableAfterShow) {
        if (!isRvEnabled() || rvInfo == null || rvLoadingLayout.getVisibility() == View.VISIBLE)
            return;
        if (rvInfo.isNoFill()) return;

        completedAttentionIcon.setVisibility(View.GONE);

        if (defaultTitleMode || timerActive) {
            if (clickableAfterShow) {
                extendedRvButton.setVisibility(View.VISIBLE);
                shrunkRvButton.setVisibility(View.VISIBLE);
            }
        } else if (rvInfo.getUnitFrequencyCap() == 0) {
            extendedRvButton.setVisibility(View.INVISIBLE);
            shrunkRvButton.setVisibility(View.VISIBLE);
        } else {
            if (clickableAfterShow) {
                extendedRvButton.setVisibility(View.VISIBLE);
                shrunkRvButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Besides the overlay itself, its visibility decides whether refreshViewsForState runs at all.
     */
    private void setMainLoadingVisible(boolean visible) {
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches only when clicks are pending, and always resets the count, so each batch of clicks
     * causes at most one fetch here.
     */
    private void refreshHistoryIfNeeded() {
        if (pendingClickCount > 0) {
            fetchUserHistory();
        }
        pendingClickCount = 0;
    }

    private void activateOfferwallTab() {
        findViewById(ResId.getId(this, "view_offerwall")).setBackgroundResource(ResourceStyleUtils.getDrawableByName(this, "_ic_offerwall"));
        findViewById(ResId.getId(this, "view_history")).setBackgroundResource(ResourceStyleUtils.getDrawableByName(this, "_ic_history_reverse"));

        ((TextView) findViewById(ResId.getId(this, "tv_offerwall_menu"))).setTextColor(ResourceStyleUtils.getColorByName(this, "_title_color"));
        ((TextView) findViewById(ResId.getId(this, "tv_history_menu"))).setTextColor(ResourceStyleUtils.getColorByName(this, "_title_disable_color"));
    }

    /**
     * The navigator returns "" when the tab is unchanged, so selecting the same tab again neither
     * counts a click nor fetches history again. currentTab is updated either way.
     */
    private void showView(String tabTag) {
        String currentTabTag = fragmentNavigator.showOrCreateFragment(tabTag);
        setCurrentTab(tabTag);

        switch (currentTabTag) {
            case VIEW_RECOMMEND:
                clickStatsTracker.recordRecommendClick();
                break;
            case VIEW_CPI:
                clickStatsTracker.recordInstallClick();
                break;
            case VIEW_CPA:
                clickStatsTracker.recordCpaClick();
                break;
            case VIEW_EVENT:
                clickStatsTracker.recordCpsClick();
                break;
            case VIEW_ONGOING:
                clickStatsTracker.recordOngoingClick();
                fetchUserHistory();
                break;
            case VIEW_COMPLETE:
                clickStatsTracker.recordCompleteClick();
                fetchUserHistory();
                break;
            case VIEW_HELP:
                clickStatsTracker.recordHelpClick();
                break;
        }
    }

    private void parseDeepLink(Uri uri) {
        String clientParam = uri.getPath();
        // The leading slash is stripped before splitting, so "/a/u1/5" becomes ["a", "u1", "5"].
        // The unit id is therefore the second segment and the exclusion mask the third. A path
        // with fewer than two segments leaves the unit id null.
        String[] params = clientParam.replaceFirst("/", "").split("/");
        unitId = params.length > 1 ? params[1] : null;

        ArrayList<String> exclude = new ArrayList<>();
        int excludeParam = 0;
        try {
            // The third segment is a four-flag mask, read through its binary digits. For example,
            // 5 gives "101", which parses back to 101 and pads to "0101", excluding CPI and CPA,
            // while 13 gives "1101" for CPS, CPI and CPA. A missing or non-numeric segment throws
            // and leaves no exclusions.
            excludeParam = Integer.parseInt(params[2]);

            String binStr = Integer.toBinaryString(excludeParam);
            String fillBeforeStr = String.format(Locale.getDefault(), "%04d", Integer.parseInt(binStr));

            char cps = fillBeforeStr.charAt(0);
            if (cps == '1') {
                exclude.add("CPS");
            }

            char cpi = fillBeforeStr.charAt(1);
            if (cpi == '1') {
                exclude.add("CPI");
            }

            char cpe = fillBeforeStr.charAt(2);
            if (cpe == '1') {
                exclude.add("CPE");
            }

            char cpa = fillBeforeStr.charAt(3);
            if (cpa == '1') {
                exclude.add("CPA");
            }
        } catch (Exception e) {
        }

        // Exclusions are added to anything already in the lists, not put in their place.
        excludeAdTypes.addAll(exclude);
        for (String exceptAdType : exclude) {
            spExcludeTypes.add("SP_" + exceptAdType);
        }
    }

    /**
     * Merges the three responses into the display lists. It runs on the executor thread from
     * onRequestFinished. Entries the user has attended or finished are removed unless the offer
     * allows taking part again. Wrapped sponsorships join the CPA and CPS lists, and every list
     * ends sorted.
     */
    private void prepareLists() {
        // fetchFilteredHistory has already limited these lists to offerwall and sponsorship types.
        if (userHistory != null) {
            if (userHistory.getAttendOfferwallList() != null) {
                attendedCampaigns = userHistory.getAttendOfferwallList();
            }
            if (userHistory.getDoneOfferwallList() != null) {
                doneCampaigns = userHistory.getDoneOfferwallList();
            }
        }

        // Two sponsorship maps by itemId: the recommend map becomes sponsorshipItems, and the
        // other map feeds the wrapped CPA and CPS entries. Campaigns are keyed by groupId.
        Map<Integer, SponsorshipItem> tempSponsorshipMapForRecommend = new HashMap<>();
        Map<Integer, SponsorshipItem> tempSponsorshipMapForEtc = new HashMap<>();
        Map<Integer, OfferwallItem> tempOfferwallMap = new HashMap<>();

        if (sponsorship != null && sponsorship.getItems() != null) {
            for (SponsorshipItem item : sponsorship.getItems()) {
                tempSponsorshipMapForRecommend.put(item.getItemId(), item);
                tempSponsorshipMapForEtc.put(item.getItemId(), item);
            }
        }

        Logger.debug("tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        Logger.debug("tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());

        if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
            for (OfferwallItem item : offerwallInfo.getCampaignList()) {
                tempOfferwallMap.put(item.getGroupId(), item);
            }
        }

        Logger.debug("tempOfferwallMap : " + tempOfferwallMap.size());

        // An attended sponsorship that is still offered gets status 0 but stays in the recommend
        // map. It leaves the other map unless it can be attended again. An attended campaign gets
        // status 0 and is dropped unless it can be rejoined.
        for (CampaignDone attendedItem : attendedCampaigns) {
            SponsorshipItem sponsorshipItem = attendedItem.getSponsorshipItem();
            if (sponsorshipItem != null) {
                if (tempSponsorshipMapForRecommend.containsKey(sponsorshipItem.getItemId())) {
                    attendedItem.setValidStatus(0);
                }

                SponsorshipItem item = tempSponsorshipMapForEtc.get(sponsorshipItem.getItemId());
                if (item != null && !item.isReAttendAvailable()) {
                    tempSponsorshipMapForEtc.remove(sponsorshipItem.getItemId());
                }
            } else {
                OfferwallItem offerwallItem = tempOfferwallMap.get(attendedItem.getGroupId());
                if (offerwallItem != null) {
                    attendedItem.setValidStatus(0);
                    if (!offerwallItem.isRejoinable()) {
                        tempOfferwallMap.remove(attendedItem.getGroupId());
                    }
                }
            }
        }

        Logger.debug("참여중인 리스트 제거후 tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        Logger.debug("참여중인 리스트 제거후 tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        Logger.debug("참여중인 리스트 제거후 tempOfferwallMap : " + tempOfferwallMap.size());

        // Finished sponsorships that allow attending again are collected first, and the next loop
        // skips them entirely. For example, a finished sponsorship 7 with re-attend available
        // stays in both maps.
        Map<Integer, SponsorshipItem> tempReAttendableSponsorMap = new HashMap<>();
        for (CampaignDone doneItem : doneCampaigns) {
            if (AdType.isSponsorship(doneItem.getAdType()) && doneItem.getSponsorshipItem().isReAttendAvailable()) {
                tempReAttendableSponsorMap.put(doneItem.getSponsorshipItem().getItemId(), doneItem.getSponsorshipItem());
            }
        }

        // Other finished sponsorships leave the recommend map, and leave the other map unless the
        // current offer allows attending again. Finished campaigns are dropped unless they can be
        // rejoined.
        for (CampaignDone doneItem : doneCampaigns) {
            if (AdType.isSponsorship(doneItem.getAdType())) {
                if (tempReAttendableSponsorMap.containsKey(doneItem.getSponsorshipItem().getItemId()))
                    continue;

                tempSponsorshipMapForRecommend.remove(doneItem.getSponsorshipItem().getItemId());

                SponsorshipItem item = tempSponsorshipMapForEtc.get(doneItem.getSponsorshipItem().getItemId());
                if (item != null && !item.isReAttendAvailable()) {
                    tempSponsorshipMapForEtc.remove(doneItem.getSponsorshipItem().getItemId());
                }
            } else {
                if (tempOfferwallMap.containsKey(doneItem.getGroupId())) {
                    OfferwallItem item = tempOfferwallMap.get(doneItem.getGroupId());
                    if (!item.isRejoinable()) {
                        tempOfferwallMap.remove(doneItem.getGroupId());
                    }
                }
            }
        }

        Logger.debug("참여완료 리스트 제거후 tempSponsorshipMapForRecommend : " + tempSponsorshipMapForRecommend.size());
        Logger.debug("참여완료 리스트 제거후 tempSponsorshipMapForEtc : " + tempSponsorshipMapForEtc.size());
        Logger.debug("참여완료 리스트 제거후 tempOfferwallMap : " + tempOfferwallMap.size());

        // sponsorshipItems keeps the server order, filtered by the recommend map.
        if (sponsorship != null && sponsorship.getItems() != null) {
            for (SponsorshipItem item : sponsorship.getItems()) {
                if (tempSponsorshipMapForRecommend.containsKey(item.getItemId())) {
                    sponsorshipItems.add(item);
                }
            }
        }

        List<SponsorshipItem> tempList = new ArrayList<>();
        tempList.addAll(tempSponsorshipMapForEtc.values());

        // Plain offerwall campaigns are listed only for a monetized unit. Wrapped sponsorships
        // below are added either way.
        if (offerwallUnitInfo.isMonetized()) {
            Iterator<OfferwallItem> it = tempOfferwallMap.values().iterator();
            while (it.hasNext()) {
                OfferwallItem item = it.next();
                if (AdType.isOfferwallCPI(item.getAdType())) {
                    // A CPI campaign whose package is already installed is left out.
                    if (!AdType.isOfferwallCPI(item.getAdType()) || !PackageChecker.isInstalled(this, item.getPackageName())) {
                        cpiItems.add(item);
                    } else {
                        Logger.debug("skip installed app : " + item.getPackageName());
                    }
                } else if (AdType.isOfferwallCPE(item.getAdType())) {
                    cpeItems.add(item);
                } else if (AdType.isOfferwallCPA(item.getAdType()) || AdType.isOfferwallCPCA(item.getAdType())) {
                    cpaItems.add(item);
                } else if (AdType.isOfferwallCPS(item.getAdType())) {
                    cpsItems.add(item);
                }
            }
        }

        // Only CPA, CPCA and CPS sponsorships are wrapped. Sponsorships of other types stay out of
        // the per-type lists.
        for (SponsorshipItem item : tempList) {
            if (AdType.isSponsorshipCPA(item.getAdType()) || AdType.isSponsorshipCPCA(item.getAdType())) {
                cpaItems.add(new OfferwallItem(item));
            } else if (AdType.isSponsorshipCPS(item.getAdType())) {
                cpsItems.add(new OfferwallItem(item));
            }
        }

        Logger.debug("최종결과물 listOfferwallCPI : " + cpiItems.size());
        Logger.debug("최종결과물 listOfferwallCPE : " + cpeItems.size());
        Logger.debug("최종결과물 listOfferwallCPA : " + cpaItems.size());
        Logger.debug("최종결과물 listOfferwallCPS : " + cpsItems.size());

        // Offers are sorted by reward, highest first, and history newest first. Ties from the
        // HashMap values keep whatever order the map gave.
        Collections.sort(cpiItems, offerwallRewardComparator);
        Collections.sort(cpeItems, offerwallRewardComparator);
        Collections.sort(cpaItems, offerwallRewardComparator);
        Collections.sort(cpsItems, offerwallRewardComparator);
        Collections.sort(attendedCampaigns, attendTimeComparator);
        Collections.sort(doneCampaigns, doneTimeComparator);
    }

    /**
     * True only when the config lists neither RECOMMEND nor CPS. A null config gives false. The
     * config is read from the activity passed in.
     */
    public boolean isRecommendAndCpsAbsent(Activity activity) {
        AdvancedOfferwallActivity owner = (AdvancedOfferwallActivity) activity;
        List<OfferwallDefaultConfig> configs = owner.getOfferwallUnitInfo2().getOfferwallDefaultConfig();

        if (configs != null) {
            boolean isRecommendAbsent = true;
            boolean isCpsAbsent = true;

            for (OfferwallDefaultConfig config : configs) {
                if (config.getName().equals("RECOMMEND")) {
                    isRecommendAbsent = false;
                }

                if (config.getName().equals("CPS")) {
                    isCpsAbsent = false;
                }
            }

            return isCpsAbsent && isRecommendAbsent;
        }

        return false;
    }

    /**
     * Same test as isRecommendAndCpsAbsent, with CPA in place of CPS.
     */
    public boolean isRecommendAndCpaAbsent(Activity activity) {
        AdvancedOfferwallActivity owner = (AdvancedOfferwallActivity) activity;
        List<OfferwallDefaultConfig> configs = owner.getOfferwallUnitInfo2().getOfferwallDefaultConfig();

        if (configs != null) {
            boolean isRecommendAbsent = true;
            boolean isCpaAbsent = true;

            for (OfferwallDefaultConfig config : configs) {
                if (config.getName().equals("RECOMMEND")) {
                    isRecommendAbsent = false;
                }

                if (config.getName().equals("CPA")) {
                    isCpaAbsent = false;
                }
            }

            return isCpaAbsent && isRecommendAbsent;
        }

        return false;
    }

    /**
     * remainTime is in seconds and only the largest unit is shown: 3725 gives 1 hour, 125 gives 2
     * minutes and 45 gives 45 seconds, each with its suffix. The width is fixed only on the first
     * call, when remainTime equals the full limit, so the button does not shrink as the text gets
     * shorter. For example, 100 px of text at density 2 gives 100 × 2.5 + 24 = 274.
     */
    void updateCoolTimeText(long remainTime) {
        StringBuilder displayTime = new StringBuilder();

        if (remainTime >= 60 * 60) {
            displayTime.append(remainTime / (60 * 60));
            displayTime.append("시간");
        } else if (remainTime >= 60) {
            displayTime.append(remainTime / 60);
            displayTime.append("분");
        } else {
            displayTime.append(remainTime % 60);
            displayTime.append("초");
        }

        String timeTxt = getString(
                ResId.getStringId(this, "nps_offerwall_rv_floating_title_cool_time"),
                displayTime.toString());
        extendedRvButton.setText(timeTxt);

        // 최초 1회 버튼 폭을 직접 지정해줌
        if (remainTime == rvInfo.getLimitedTime()) {
            final Paint paint = new Paint();
            paint.setTextSize(extendedRvButton.getTextSize());
            paint.setTypeface(extendedRvButton.getTypeface());
            // 현재 폰트 크기로 텍스트의 가로 길이를 측정
            float textWidth = paint.measureText(extendedRvButton.getText().toString());

            ViewGroup.LayoutParams lp = extendedRvButton.getLayoutParams();
            // 텍스트 폭의 2.5배에 12dp 여백을 더해 레이아웃의 폭을 지정
            lp.width = (int) (textWidth * (1.5D + 1) + dpToPx(12));
            extendedRvButton.setLayoutParams(lp);
        }
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 2.75 gives 33.
     */
    public int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Queues a removal that is not persistent, so only removedItem is set.
     */
    public static void markItemRemoved(OfferwallItem item) {
        markItemRemovedPersist(item, false);
    }

    /**
     * A persistent removal also sets removedCampaignItem, which makes applyPendingRemovals drop
     * the campaign from the source list.
     */
    public static void markItemRemovedPersist(OfferwallItem item, boolean isPersist) {
        removedItem = item;

        if (isPersist) {
            removedCampaignItem = item;
        }
    }

    /**
     * Queues a replacement. applyPendingRemovals needs both items to be set.
     */
    public static void replaceItem(OfferwallItem currentItem, OfferwallItem replacer) {
        targetItem = currentItem;
        replacementItem = replacer;
    }

    /**
     * Without the persistent slot, a sponsorship-backed item is not removed from the recommend
     * tab.
     */
    public static void markSponsorshipRemoved(SponsorshipItem item) {
        removedSponsorship = item;
    }

    /**
     * With isPersist, both sponsorship slots are set. That removes the item from the stored
     * sponsorship list and from the recommend tab.
     */
    public static void markSponsorshipRemovedPersist(SponsorshipItem item, boolean isPersist) {
        removedSponsorship = item;

        if (isPersist) {
            removedSponsorshipPersist = item;
        }
    }

    /**
     * Opens the history tab on the ongoing or complete item. Other tags are ignored.
     */
    public void showHistoryView(String tag) {
        switch (tag) {
            case VIEW_ONGOING:
                activateHistoryTab();
                subMenuController.selectSubMenuItem("VIEW_ONGOING");
                break;
            case VIEW_COMPLETE:
                activateHistoryTab();
                subMenuController.selectSubMenuItem("VIEW_COMPLETE");
                break;
        }
    }

    /**
     * Same request pattern as fetchSponsorshipList, using the plain exclusion names. Only
     * offerwall ad types are kept, and in debug mode titles gain identifiers plus "-isTop" for
     * top-placed items.
     */
    private void fetchOfferwallList(List<String> exceptList) {
        String exceptListStr = Arrays.toString(exceptList.toArray()).replace("[", "").replace("]", "");

        Call<OfferwallInfo> call = AnalyticsReporter.getApi().getOfferwallList(
                DraririaSdk.getInstance().getEncodedFullUserId(unitId),
                exceptListStr);
        AnalyticsReporter.getInstance().enqueue(call, new Callback<OfferwallInfo>() {
            @Override
            public void onFailure(Call<OfferwallInfo> call, Throwable t) {
                if (!AdvancedOfferwallActivity.this.isActive) return;
                onRequestFinished();
            }

            @Override
            public void onResponse(Call<OfferwallInfo> call, Response<OfferwallInfo> response) {
                if (!AdvancedOfferwallActivity.this.isActive) return;

                if (response.isSuccessful()) {
                    offerwallInfo = response.body();

                    if (offerwallInfo != null && offerwallInfo.getCampaignList() != null) {
                        List<OfferwallItem> filteredList = new ArrayList<>();
                        for (OfferwallItem item : offerwallInfo.getCampaignList()) {
                            if (AppEnvironment.isDebugMode()) {
                                int spId = -1;
                                if (item.getSponsorshipItem() != null) spId = item.getSponsorshipItem().getItemId();
                                String title = item.getTitle() + "{" + item.getAdType() + ", " + item.getGroupId() + ", " + item.getCampaignKey() + ", " + spId + ", " + item.getNetwork() + ", " + item.isRejoinable() + "}";
                                if (item.isTopPlace()) {
                                    title += "-isTop";
                                }
                                item.setTitle(title);
                            }

                            if (item.getAdType() != null && AdType.isOfferwall(item.getAdType())) {
                                filteredList.add(item);
                            }
                        }

                        Logger.debug("rawListOfferwall : " + filteredList.size());
                        offerwallInfo.setCampaignList(filteredList);
                    }
                }
                onRequestFinished();
            }
        });
    }
}
