/*
 * A base tab that mirrors one of the offerwall activity's lists as rows. refresh copies whatever
 * the subclass's readItems returns into the tab's own list, and render rebuilds every row from
 * that copy. The tab therefore shows a snapshot until refresh or applyRemoval runs again. A tap
 * goes to onItemClicked, which subclasses may replace; by default a sponsorship opens its detail
 * in CommonActivity and a campaign is joined. A join is sent only when sharedState.startJoin
 * accepts it, and endJoin runs on every response or failure.
 */
package app.sponsorship;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.model.adv.OfferwallLandingInfo;
import com.fendabex.drariria.core.model.adv.SponsorshipItem;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.core.offerwall.adv.act.CommonActivity;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.util.ResId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dialog.DialogFactory;
import drariria.facade.DraririaSdk;
import logging.Logger;
import ui.OfferwallDialogs;
import ui.SingleClickListener;
import ui.SponsorshipUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A tab that lists items of the offerwall activity, one row each with title and reward. Tapping a
 * sponsorship opens its detail; tapping a campaign joins it.
 */
public abstract class CampaignListTab extends Fragment implements RefreshableTab {
    /**
     * The tab's own copy of the activity's list. render and applyRemoval work on this copy, never
     * on the activity's lists.
     */
    private final List<OfferwallItem> items = new ArrayList<>();
    /**
     * Null until onCreateView runs. render returns early before then, so a refresh that comes
     * first only fills items.
     */
    private LinearLayout listLayout;
    private View emptyView;

    /**
     * The activity's items this tab lists.
     */
    abstract List<? extends OfferwallItem> readItems(AdvancedOfferwallActivity host);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_campaign_list"), container, false);
        listLayout = view.findViewById(ResId.getId(getActivity(), "layout_campaign_list"));
        emptyView = view.findViewById(ResId.getId(getActivity(), "tv_empty"));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
        openRequestedSponsorship();
    }

    @Override
    public void refresh() {
        // Outside an AdvancedOfferwallActivity, including when detached (getActivity is null), the
        // tab keeps its current rows.
        if (!(getActivity() instanceof AdvancedOfferwallActivity)) return;

        items.clear();
        items.addAll(readItems((AdvancedOfferwallActivity) getActivity()));
        render();
    }

    @Override
    public void applyRemoval(OfferwallItem removed) {
        // Removes at most one entry: the first match. Matching depends on the kind of the removed
        // item. A sponsorship is compared by item id and a campaign by group id, and an item of
        // one kind never matches the other kind. For example, removing a campaign with group id 7
        // leaves a sponsorship whose item id is 7 in place. render runs even when nothing matched.
        Iterator<OfferwallItem> it = items.iterator();
        while (it.hasNext()) {
            OfferwallItem item = it.next();
            boolean same;
            if (removed.getSponsorshipItem() != null) {
                same = item.getSponsorshipItem() != null && item.getSponsorshipItem().getItemId() == removed.getSponsorshipItem().getItemId();
            } else {
                same = item.getSponsorshipItem() == null && item.getGroupId() == removed.getGroupId();
            }
            if (same) {
                it.remove();
                break;
            }
        }
        render();
    }

    private void render() {
        if (listLayout == null) return;

        // All rows are rebuilt on every render. index is captured per row so a click reports that
        // row's position in items.
        listLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < items.size(); i++) {
            final OfferwallItem item = items.get(i);
            final int index = i;
            View row = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_item_campaign"), listLayout, false);
            ((TextView) row.findViewById(ResId.getId(getActivity(), "tv_campaign_title"))).setText(item.getTitle());
            ((TextView) row.findViewById(ResId.getId(getActivity(), "tv_campaign_reward"))).setText(SponsorshipUtils.formatReward(item.getRewardAmount(), item.getRewardUnit()));
            // The click hands onItemClicked the item object captured for this row, not a lookup by
            // position.
            row.setOnClickListener(new SingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onItemClicked(item, index);
                }
            });
            listLayout.addView(row);
        }
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Default tap handling, which subclasses may override. A sponsorship opens its detail with -1,
     * so no direct-detail extra is sent; a campaign is joined.
     */
    void onItemClicked(OfferwallItem item, int index) {
        if (item.getSponsorshipItem() != null) {
            openSponsorshipDetail(item.getSponsorshipItem(), index, -1);
        } else {
            join(item);
        }
    }

    /**
     * The sponsorship id handed over by the activity (from its intent or deep link) opens that
     * item's detail once, if the lists hold it.
     */
    private void openRequestedSponsorship() {
        Bundle args = getArguments();
        // The id is removed from the arguments as soon as it is read. A later onActivityCreated,
        // for example after the view is recreated, therefore does not open the same detail again.
        if (args == null || !args.containsKey("BUNDLE_SPONSORSHIP_ID")) return;

        int itemId = args.getInt("BUNDLE_SPONSORSHIP_ID");
        args.remove("BUNDLE_SPONSORSHIP_ID");

        SponsorshipItem item = ((AdvancedOfferwallActivity) getActivity()).findSponsorshipById(itemId);
        if (item == null) {
            // A deep link without a sponsorship id ends with its exclude mask, read here as an id.
            Logger.debug("no sponsorship item " + itemId + " to open");
            return;
        }
        // A requested sponsorship opens at index 0, and BUNDLE_DIRECT_DETAIL defaults to 0 when
        // absent. Because that default is not -1, this path always puts the extra on the intent.
        openSponsorshipDetail(item, 0, args.getInt("BUNDLE_DIRECT_DETAIL", 0));
    }

    /**
     * The host is cast to AdvancedOfferwallActivity to read the referer tab. BUNDLE_TYPE 104 is
     * the value this tab sends for a sponsorship detail, and the fragment's tag becomes
     * BUNDLE_TAB_NAME. A directDetail of -1 leaves BUNDLE_DIRECT_DETAIL out of the intent.
     */
    void openSponsorshipDetail(SponsorshipItem item, int index, int directDetail) {
        Activity host = getActivity();
        Intent intent = new Intent(host, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 104);
        intent.putExtra("BUNDLE_SPONSORSHIP_ITEM", item);
        intent.putExtra("BUNDLE_UNIT_ID", AdvancedOfferwallActivity.getUnitId());
        intent.putExtra("BUNDLE_PROCESSING_STATUS", 0);
        intent.putExtra("BUNDLE_ITEM_INDEX", index);
        intent.putExtra("BUNDLE_TAB_NAME", getTag());
        intent.putExtra("BUNDLE_REFERER_TAB_NAME", ((AdvancedOfferwallActivity) host).getCurrentTab());
        if (directDetail != -1) {
            intent.putExtra("BUNDLE_DIRECT_DETAIL", directDetail);
        }
        host.startActivity(intent);
    }

    /**
     * Sends the join. On success the landing page opens and the activity is told to count the
     * click and to drop or replace the item as the answer says; a refusal shows the answer's text.
     */
    private void join(final OfferwallItem item) {
        // When startJoin refuses, the tap is dropped without any message.
        if (!AdvancedOfferwallActivity.sharedState.startJoin(item)) return;

        final Activity host = getActivity();
        // isNew tells the server whether this group id is missing from the attended campaigns.
        // Only campaign entries (those with no sponsorship item) count. For example, with attended
        // group ids {3, 5}, a tap on group 5 sends isNew=false.
        boolean isNew = true;
        for (CampaignDone attended : ((AdvancedOfferwallActivity) host).getAttendedCampaigns()) {
            if (attended.getSponsorshipItem() == null && attended.getGroupId() == item.getGroupId()) {
                isNew = false;
                break;
            }
        }

        // The unit id comes from the activity's static state and is used to build the encoded user
        // id sent with the request.
        String unitId = AdvancedOfferwallActivity.getUnitId();
        Call<OfferwallLandingInfo> call = AnalyticsReporter.getApi().getLandingInfo(item.getCampaignKey(), item.getGroupId(),
                DraririaSdk.getInstance().getEncodedFullUserId(unitId), item.getNetwork(), isNew);
        AnalyticsReporter.getInstance().enqueue(call, new Callback<OfferwallLandingInfo>() {
            @Override
            public void onResponse(Call<OfferwallLandingInfo> call, Response<OfferwallLandingInfo> response) {
                // endJoin runs before any other check, so the join state is released even when the
                // activity is finishing or the answer is an error.
                AdvancedOfferwallActivity.sharedState.endJoin();
                // Dialogs and starting an activity need a live host, so a finishing activity gets
                // nothing further.
                if (host.isFinishing()) return;

                OfferwallLandingInfo landingInfo = response.body();
                if (!response.isSuccessful() || landingInfo == null) {
                    // An HTTP error or an empty body shows the status code; a 500 answer, for
                    // example, shows "500".
                    OfferwallDialogs.showErrorDialog(host, String.valueOf(response.code()), false);
                    return;
                }

                if (!landingInfo.isResult()) {
                    Logger.debug("join refused : " + landingInfo);
                    DialogFactory.createMessageDialog("", landingInfo.getClientTitle(), landingInfo.getClientMessage())
                            .show(host.getFragmentManager(), "");
                    return;
                }

                // Only an accepted join counts a click. Removal is applied before replacement, and
                // one answer may trigger both. The browser opens last, using the answer's action
                // URL.
                AdvancedOfferwallActivity.incrementClickCount();
                if (landingInfo.isCampaignRemove()) {
                    AdvancedOfferwallActivity.markItemRemoved(item);
                }
                if (landingInfo.getRefreshCampaign() != null) {
                    AdvancedOfferwallActivity.replaceItem(item, landingInfo.getRefreshCampaign());
                }
                host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingInfo.getActionUrl())));
            }

            @Override
            public void onFailure(Call<OfferwallLandingInfo> call, Throwable t) {
                // Releases the join state just as onResponse does. A transport failure gets the
                // network-error dialog instead of a status code.
                AdvancedOfferwallActivity.sharedState.endJoin();
                if (host.isFinishing()) return;

                OfferwallDialogs.showNetworkErrorDialog(host, false);
            }
        });
    }
}
