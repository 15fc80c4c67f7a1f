/*
 * Shows the detail screen for one sponsorship item read from the host activity's intent, and runs
 * the participate flow for it. onActivityCreated first calls bindViews, which fills the fields
 * from intent extras and the views from the item. It then wires the click listeners and queues a
 * detail-shown report. A tap on the reward view or the action button requests an advertising ID
 * through a Handler callback. A valid ID queues an action report and calls validateItem, which
 * asks the server whether the item is still valid and then either opens the landing URL or shows
 * an error dialog. The processingStatus extra decides which controls appear and whether the
 * reports and the click-count update happen.
 */
package app.sponsorship;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import drariria.facade.DraririaSdk;
import analytics.ReportQueue;
import com.fendabex.drariria.core.model.SponsorshipValidateItem;
import com.fendabex.drariria.core.model.adv.AdType;
import com.fendabex.drariria.core.model.adv.SponsorshipItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.core.offerwall.adv.act.CommonActivity;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.util.ResId;
import dialog.DialogFactory;
import dialog.MessageDialogFragment;
import dialog.ProgressDialogFragment;
import ui.OfferwallDialogs;
import ui.ResourceStyleUtils;
import ui.SingleClickListener;
import ui.SponsorshipUtils;
import logging.Logger;
import util.PackageChecker;
import util.SponsorshipDetailChecker;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has no arguments bundle of its own, so every input comes from the host activity's intent. The
 * host activity is cast to CommonActivity to toggle its loading indicator.
 */
public class  SponsorshipDetailFragment extends Fragment {

    /**
     * Comes from the "BUNDLE_SPONSORSHIP_ITEM" serializable extra. When it is null, bindViews
     * finishes the activity, and the null checks skip both reports.
     */
    private SponsorshipItem sponsorshipItem;

    private String unitId;

    /**
     * Defaults to 0 when the extra is absent. Only status 0 sends the reports, and only status 0
     * lets a confirmed landing open remove the item. Statuses 2, 3, 4 and 5 hide the action
     * button.
     */
    private int processingStatus = 0;

    private int itemIndex;
    /**
     * rank and directDetail take -1 from their getIntExtra defaults when the extra is missing.
     * Both report bundles treat -1 as "leave the key out".
     */
    private int rank;
    private String area;
    private int directDetail;
    private String tabName;
    private String refererTab;

    ImageView mainImageView;

    ImageView backArrowView;

    TextView titleView;

    TextView descriptionView;

    View campaignTypeView;

    TextView subTitleView;

    TextView rewardView;

    ImageView stickerView;

    TextView description1View;

    TextView description2View;

    Button actionButton;

    LinearLayout rewardInfoLayout;

    ImageView clickRewardDoneImageView;

    ImageView actionRewardDoneImageView;

    TextView clickRewardTextView;

    TextView actionRewardTextView;

    /**
     * Caches the visibility last applied to the detail title layout, so scroll callbacks touch the
     * view only when the state flips.
     */
    boolean detailTitleShown = false;

    public SponsorshipDetailFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the report below, because it is what reads sponsorshipItem,
        // processingStatus, rank, area, directDetail and refererTab from the intent. setListeners
        // also needs the views it binds.
        bindViews();

        setListeners();

        // The unit id sent here comes from AdvancedOfferwallActivity.getUnitId(), not from the
        // unitId field read out of the intent.
        if (processingStatus == 0 && sponsorshipItem != null) {
            Bundle params = new Bundle();
            params.putString("userId", DraririaSdk.getInstance().getEncodedUserId());
            params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
            params.putInt("itemId", sponsorshipItem.getItemId());
            params.putInt("creativesId", sponsorshipItem.getCreativesId());

            // For example, an intent without "BUNDLE_ITEM_RANK" leaves rank at -1, so the bundle
            // gets no "rank" key. Likewise, an empty or null area adds no "area" key.
            if(rank != -1)
                params.putInt("rank", rank);

            if(!TextUtils.isEmpty(area))
                params.putString("area", area);

            if(directDetail != -1)
                params.putInt("directDetail", directDetail);

            // Added unconditionally, so the key is present even when the extra was missing and the
            // value is null.
            params.putString("refererTab", refererTab);

            ReportQueue.getInstance().enqueueReport("sponsorshipDetailShow", params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout id is resolved by name at run time through ResId. attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        return inflater.inflate(
            ResId.getLayoutId(this.getActivity(), "nps_fragment_detail_sponsorship"), container, false);

    }

    /**
     * Turns the loading indicator on, then waits for the advertising ID result before doing
     * anything else. Every branch of the callback ends with that indicator cleared, either here or
     * inside validateItem.
     */
    private void onParticipateClicked() {
        if(getActivity() != null) {
            ((CommonActivity) getActivity()).setLoading(true);
        }

        // A Handler built without a Looper argument binds to the calling thread's looper. The
        // callback therefore runs on the thread that handled the click.
        Handler checkAdvIdResultHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                // The checker delivers the advertising ID as the message's obj, cast here to
                // String.
                String advId = (String) msg.obj;

                if ( SponsorshipDetailChecker.isValidAdvertisingId(advId) ) {

                    DraririaSdk.getInstance().setAdvertisingId(advId);

                    // Uses the same gate as the detail-shown report. It adds the tab name,
                    // advertiser name, item index and ad type, but unlike that report it never
                    // sends directDetail.
                    if(processingStatus == 0 && sponsorshipItem != null) {
                        Bundle params = new Bundle();
                        params.putString("userId", DraririaSdk.getInstance().getEncodedUserId());
                        params.putString("unitId", AdvancedOfferwallActivity.getUnitId());
                        params.putInt("itemId", sponsorshipItem.getItemId());
                        params.putInt("creativesId", sponsorshipItem.getCreativesId());
                        params.putString("tabNameKey", tabName);
                        params.putString("itemTitleKey", sponsorshipItem.getAdvertiserName());
                        params.putInt("itemIndexKey", itemIndex);

                        if(rank != -1)
                            params.putInt("rank", rank);

                        if(!TextUtils.isEmpty(area))
                            params.putString("area", area);

                        params.putString("itemAdType", sponsorshipItem.getAdType());
                        params.putString("refererTab", refererTab);
                        ReportQueue.getInstance().enqueueReport("sponsorshipDetailAction", params);
                    }

                    // `validateItem` repeats the `setLoading(false)` call on every one of its exits,
                    // matching the `setLoading(true)` made at the start of this method.
                    validateItem(getActivity(), unitId,
                        sponsorshipItem, processingStatus);
                } else {
                    // With an ID the checker rejects, validation is never called. The loading
                    // indicator is cleared, and a non-cancelable dialog is shown whose positive
                    // and negative actions both only dismiss it. The dialog appears only while the
                    // fragment is still attached.
                    if(getActivity() != null) {
                        ((CommonActivity) getActivity()).setLoading(false);
                    }
                    ProgressDialogFragment dialog = ProgressDialogFragment.newInstance();
                    dialog.setCancelable(false);
                    dialog.setDialogListener(new MessageDialogFragment.DialogDismissListener() {
                        @Override
                        public void onPositive(DialogFragment fragment) {
                            fragment.dismiss();
                        }

                        @Override
                        public void onNegative(DialogFragment fragment) {
                            fragment.dismiss();
                        }
                    });
                    if(getActivity() != null) {
                        dialog.show(getActivity().getFragmentManager(), "");
                    }
                }

                // Returning false from a Handler.Callback lets the Handler's own handleMessage run
                // afterwards, which does nothing on a plain Handler.
                return false;
            }
        });

       // The advertising ID lookup is started here. Its result arrives later through
       // checkAdvIdResultHandler, not as a return value.
       SponsorshipDetailChecker.requestAdvertisingId(getContext(), checkAdvIdResultHandler);
    }

    /**
     * Finds every view by its resource name, applies themed colors, reads the intent extras into
     * fields, and finishes the activity when the item or unit id is missing. Otherwise it fills
     * the views from the item and the processing status.
     */
    private void bindViews() {
        View view = getView();

        mainImageView = view.findViewById(ResId.getId(getActivity(), "iv_main_image"));
        backArrowView = view.findViewById(ResId.getId(getActivity(), "iv_back_arrow"));
        titleView = view.findViewById(ResId.getId(getActivity(), "tv_title"));
        descriptionView = view.findViewById(ResId.getId(getActivity(), "tv_description"));
        campaignTypeView = view.findViewById(ResId.getId(getActivity(), "view_campaign_type"));
        subTitleView = view.findViewById(ResId.getId(getActivity(), "tv_sub_title"));
        rewardView = view.findViewById(ResId.getId(getActivity(), "tv_reward"));
        stickerView = view.findViewById(ResId.getId(getActivity(), "iv_sticker"));
        description1View = view.findViewById(ResId.getId(getActivity(), "tv_description1"));
        description2View = view.findViewById(ResId.getId(getActivity(), "tv_description2"));
        actionButton = view.findViewById(ResId.getId(getActivity(), "btn_ok"));
        rewardInfoLayout = view.findViewById(ResId.getId(getActivity(), "layout_cpca_reward_info"));
        actionRewardDoneImageView = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_action_reward_done_image"));
        clickRewardDoneImageView = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_click_reward_done_image"));
        clickRewardTextView = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_click_reward_tv"));
        actionRewardTextView = view.findViewById(ResId.getId(getActivity(), "nps_offerwall_cpca_action_reward_tv"));

        rewardView.setBackgroundResource(ResourceStyleUtils.getThemedDrawableId(getActivity(), "_bg_round"));
        rewardView.setTextColor(ResourceStyleUtils.getThemedColor(getActivity(), "_btn_text_color"));

        actionButton.setBackgroundResource(ResourceStyleUtils.getButtonBackgroundId(getActivity()));

        // The extras are read only when the intent has an extras bundle. Otherwise the fields keep
        // their Java defaults: 0 for rank and directDetail, not -1.
        if (getActivity().getIntent() != null
            && getActivity().getIntent().getExtras() != null) {

            sponsorshipItem = (SponsorshipItem) getActivity().getIntent()
                .getSerializableExtra("BUNDLE_SPONSORSHIP_ITEM");
            unitId = getActivity().getIntent().getStringExtra("BUNDLE_UNIT_ID");

            processingStatus = getActivity().getIntent().getIntExtra("BUNDLE_PROCESSING_STATUS", 0);

            itemIndex = getActivity().getIntent().getIntExtra("BUNDLE_ITEM_INDEX", 0);
            rank = getActivity().getIntent().getIntExtra("BUNDLE_ITEM_RANK", -1);
            area = getActivity().getIntent().getStringExtra("BUNDLE_AREA");
            tabName = getActivity().getIntent().getStringExtra("BUNDLE_TAB_NAME");
            refererTab = getActivity().getIntent().getStringExtra("BUNDLE_REFERER_TAB_NAME");

            directDetail = getActivity().getIntent().getIntExtra("BUNDLE_DIRECT_DETAIL", -1);
        }

        // Finishing and returning early skips all item binding. onActivityCreated still goes on to
        // setListeners, which works because every view was already found above.
        if (sponsorshipItem == null || TextUtils.isEmpty(unitId)) {
            getActivity().finish();
            return;
        }

        // Sets the frame height to the value PackageChecker computes for this activity.
        int itemFrameHeight = PackageChecker.getItemFrameHeight(getActivity());
        getView().findViewById(ResId.getId(getActivity(), "layout_sponsorship_item_frame"))
            .getLayoutParams().height = itemFrameHeight;

        // Each text or image is set only when its source value is non-null. Missing values leave
        // the layout's own defaults in place.
        if (sponsorshipItem.getMainImgUrl() != null)
            SponsorshipUtils.loadImage(mainImageView, sponsorshipItem.getMainImgUrl(), null);

        if (sponsorshipItem.getAdvertiserName() != null)
            titleView.setText(sponsorshipItem.getAdvertiserName());

        if (sponsorshipItem.getEventDetail() != null)
            descriptionView.setText(sponsorshipItem.getEventDetail());

        if (sponsorshipItem.getAdType() != null)
            campaignTypeView.setBackgroundResource(SponsorshipUtils.getCampaignTypeBackgroundId(getActivity(), sponsorshipItem.getAdType()));

        if (sponsorshipItem.getPaymentCondition() != null)
            subTitleView.setText(sponsorshipItem.getPaymentCondition());

        // The reward view always starts enabled with the reward text. The status check below may
        // then disable it.
        rewardView.setText(SponsorshipUtils.getRewardText(sponsorshipItem));
        rewardView.setEnabled(true);

        if (sponsorshipItem.getAttendInstruction() != null)
            description1View.setText(sponsorshipItem.getAttendInstruction());

        if (sponsorshipItem.getAttention() != null)
            description2View.setText(sponsorshipItem.getAttention());

        // Hides the action button and disables the reward view, which removes both participate
        // entry points. For example, status 2 hides the button but keeps the themed reward colors,
        // while statuses 3 to 5 also get the gray styling below.
        if (processingStatus == 2
            || processingStatus == 3
            || processingStatus == 5
            || processingStatus == 4) {
            actionButton.setVisibility(View.GONE);
            rewardView.setEnabled(false);
        }

        // The sticker image is picked by SponsorshipUtils from the raw processing status.
        stickerView.setImageResource(SponsorshipUtils.getStickerImageId(getActivity(), processingStatus));

        if (processingStatus == 3
            || processingStatus == 4
            || processingStatus == 5) {
            rewardView.setBackgroundResource(ResId.getDrawableId(getActivity(), "nps_bg_gray_roundrect"));
            rewardView.setTextColor(getResources().getColor(ResId.getColorId(getActivity(), "nps_text_gray_gray_black2")));
        }

        backArrowView.setVisibility(View.VISIBLE);

        // Resetting the flag before registering the scroll listener means the first scroll past
        // zero always applies VISIBLE.
        detailTitleShown = false;
        setDetailTitle(sponsorshipItem.getAdvertiserName());

        final ScrollView scrollView = getView()
                .findViewById(ResId.getId(getActivity(), "scroll_view"));
        // Fires on every scroll change, but only whether scrollY is above zero is passed on.
        // updateDetailTitleVisibility then ignores repeats.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateDetailTitleVisibility(scrollView.getScrollY() > 0);
            }
        });

        // Items of either CPCA ad type show a two-part reward, one part for the click and one for
        // the action.
        if(AdType.isSponsorshipCPCA(sponsorshipItem.getAdType()) || AdType.isOfferwallCPCA(sponsorshipItem.getAdType())){
            rewardInfoLayout.setVisibility(View.VISIBLE);
            clickRewardTextView.setText(SponsorshipUtils.getClickRewardText(sponsorshipItem));
            actionRewardTextView.setText(SponsorshipUtils.getRewardText(sponsorshipItem));
            // A positive clickDoneTime marks the click reward as done. Otherwise the action button
            // is relabeled with the participate string.
            if(sponsorshipItem.getClickDoneTime() > 0){
                clickRewardDoneImageView.setVisibility(View.VISIBLE);
            } else {
                clickRewardDoneImageView.setVisibility(View.GONE);
                String participateText = getString(ResId.getStringId(getActivity(), "nps_offerwall_cpca_participate_btn"));
                actionButton.setText(participateText);
            }

            // The action reward's done mark is shown only for processing status 2.
            if(processingStatus == 2){
                actionRewardDoneImageView.setVisibility(View.VISIBLE);
            } else {
                actionRewardDoneImageView.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners() {
        // Both back arrows only finish the activity. SingleClickListener wraps each of the three
        // click handlers.
        backArrowView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                getActivity().finish();
            }
        });

        // The reward view and the action button start the same participate flow.
        rewardView.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onParticipateClicked();
            }
        });

        actionButton.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                onParticipateClicked();
            }
        });
    }

    /**
     * Takes no arguments. All data reaches the fragment through the activity's intent, read in
     * bindViews.
     */
    public static SponsorshipDetailFragment newInstance() {
        return new SponsorshipDetailFragment();
    }

    /**
     * Called from bindViews with the advertiser name. Each call sets the title text and a new
     * click listener on the detail back arrow, which replaces any earlier one.
     */
    public void setDetailTitle(String title) {
        ((TextView) getView().findViewById(ResId.getId(getActivity(), "tv_detail_title"))).setText(title);
        getView().findViewById(ResId.getId(getActivity(), "iv_detail_back_arrow"))
            .setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    getActivity().finish();
                }
            });
    }

    /**
     * Example: scrollY moving 0, 40, 80, 0 gives true, true, true, false. The first true shows the
     * layout, the next two are no-ops, and false hides it again.
     */
    private void updateDetailTitleVisibility(boolean visible) {
        if (detailTitleShown != visible) {
            getView().findViewById(ResId.getId(getActivity(), "layout_detail_title")).setVisibility(visible ? View.VISIBLE : View.GONE);
            detailTitleShown = visible;
        }
    }

    /**
     * Sends an asynchronous validation request for the item. The callback clears the loading
     * indicator, then handles one of three outcomes: a valid item opens its landing URL, an
     * invalid item shows a dialog chosen by error code, and an HTTP or network failure shows a
     * generic error dialog.
     */
    public void validateItem(final Activity activity, final String unitId, final SponsorshipItem sponsorshipItem,
                              final int itemProcessingStatus) {
        // A null item returns at once, but still makes the `setLoading(false)` call, like every other exit.
        if(sponsorshipItem == null) {
            if(getActivity() != null) {
                ((CommonActivity) getActivity()).setLoading(false);
            }
            return;
        }

        // Id, creatives id and landing URL are copied into finals before the call, because the
        // anonymous callback below reads them later.
        final int itemId = sponsorshipItem.getItemId();
        final int creativesId = sponsorshipItem.getCreativesId();
        final String itemLink = sponsorshipItem.getLandingUrl();

        // The user id is encoded with the unitId parameter of this method, which
        // onParticipateClicked fills from the field read out of the intent.
        Call<SponsorshipValidateItem> validateItemCall = com.fendabex.drariria.core.network.AnalyticsReporter.getApi()
            .sponsorshipValidateItemV2(itemId, creativesId, DraririaSdk.getInstance().getEncodedFullUserId(unitId));

        com.fendabex.drariria.core.network.AnalyticsReporter.getInstance().enqueue(validateItemCall, new Callback<SponsorshipValidateItem>() {
            @Override
            public void onResponse(Call<SponsorshipValidateItem> call, Response<SponsorshipValidateItem> response) {
                if(getActivity() != null) {
                    ((CommonActivity) getActivity()).setLoading(false);
                }

                // isSuccessful is true only for HTTP 2xx status codes. Other codes take the
                // logging branch at the end.
                if (response.isSuccessful()) {
                    SponsorshipValidateItem validate = response.body();
                    if (validate.isValid()) {
                        // The click count and the removal from the offerwall are updated only when
                        // openLandingUrl returns true and the item started at processing status 0.
                        boolean comfirmed = SponsorshipUtils.openLandingUrl(activity, itemLink, unitId, itemId, creativesId);
                        if (comfirmed) {
                            if (itemProcessingStatus == 0) {
                                AdvancedOfferwallActivity.incrementClickCount();
                                AdvancedOfferwallActivity.markSponsorshipRemoved(sponsorshipItem);
                            }
                        }
                    } else {
                        // Both strings start empty. A code that sets only the title leaves msg as
                        // "".
                        String title = "";
                        String msg = "";
                        int errCode = validate.getErrorCode();
                        switch (errCode) {
                            case SponsorshipValidateItem.ERROR_ITEM_NOT_FOUND:
                                title = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_other_text1", errCode);
                                msg = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_other_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_ITEM_NOT_ACTIVE:
                                title = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_item_inactive_text1", errCode);
                                msg = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_item_inactive_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_NOT_VALID_PERIOD:
                                title = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_item_expired_text1", errCode);
                                msg = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_item_expired_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_TOTAL_ITEMS_EXHAUSTED:
                                title = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_item_depleted_text1", errCode);
                                msg = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_item_depleted_text2", errCode);
                                break;
                            case SponsorshipValidateItem.ERROR_TODAY_ITEMS_EXHAUSTED:
                                title = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_daily_item_depleted_text1", errCode);
                                msg = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_daily_item_depleted_text2", errCode);
                                break;
                            // Sets only a title, so the dialog for this code has an empty message.
                            case SponsorshipValidateItem.ERROR_ALREADY_PARTICIPATED:
                                title = SponsorshipUtils.getErrorText(activity, "nps_sponsorship_error_already_participated_text1", errCode);
                                break;
                            default:
                                // Locale.US keeps the digits in ASCII whatever the device locale.
                                // For example, code 42 gives "Unknown Error(42)".
                                title = String.format(Locale.US, "Unknown Error(%d)", errCode);
                                break;
                        }

                        // Expired or depleted items close the screen once the dialog is dismissed
                        boolean closeOnDismiss = false;
                        // A separate switch from the text lookup. Only these three codes change
                        // offerwall state and close the screen; every other code just shows the
                        // dialog.
                        switch (errCode) {
                            case SponsorshipValidateItem.ERROR_NOT_VALID_PERIOD:
                            case SponsorshipValidateItem.ERROR_TOTAL_ITEMS_EXHAUSTED:
                            case SponsorshipValidateItem.ERROR_TODAY_ITEMS_EXHAUSTED: {
                                // Codes 1003 to 1005 update the offerwall through the two-argument
                                // `markSponsorshipRemovedPersist` call, in addition to closing the screen.
                                AdvancedOfferwallActivity.incrementClickCount();
                                AdvancedOfferwallActivity.markSponsorshipRemovedPersist(sponsorshipItem, true);
                                closeOnDismiss = true;
                            } break;
                        }

                        MessageDialogFragment dialogFragment = null;
                        // Any Throwable from building or showing the dialog is dropped, so no
                        // message appears. For the three closing codes, the removal above has
                        // already run, but the screen then stays open because no dismiss listener
                        // fires.
                        try {
                            dialogFragment = DialogFactory.createMessageDialog("", title, msg);
                            if (closeOnDismiss) {
                                dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        if (getActivity() != null)
                                            getActivity().finish();
                                    }
                                });
                            }
                            dialogFragment.show(
                                    activity.getFragmentManager(), "");
                        } catch (Throwable t) {
                            // ignore
                        }
                    }
                } else {
                    // Only the HTTP status code is logged before the generic error dialog is
                    // shown.
                    Logger.log("response is not successful: status " + response.code());
                    OfferwallDialogs.showErrorDialog(activity, "101",
                        false);
                }
            }

            @Override
            public void onFailure(Call<SponsorshipValidateItem> call, Throwable throwable) {
                // Transport failures also clear the loading indicator before showing the network
                // error dialog.
                if(getActivity() != null) {
                    ((CommonActivity) getActivity()).setLoading(false);
                }

                OfferwallDialogs.showNetworkErrorDialog(activity, false);
            }
        });
    }

}
