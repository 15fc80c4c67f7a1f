/*
 * A tab with two tappable areas, each starting CommonActivity. The FAQ area sends BUNDLE_TYPE 103.
 * The inquiry area goes through openInquiry with 102, and the ongoing and complete tabs call
 * openInquiry too, passing the tapped entry. The tab holds no list, so both RefreshableTab calls
 * do nothing.
 */
package app.sponsorship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.model.adv.OfferwallItem;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.core.offerwall.adv.act.CommonActivity;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.util.ResId;

import java.util.ArrayList;

import ui.SingleClickListener;

/**
 * The help tab: the FAQ and the inquiry form.
 */
public class HelpTabFragment extends Fragment implements RefreshableTab {

    public static HelpTabFragment newInstance() {
        return new HelpTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_help"), container, false);
        view.findViewById(ResId.getId(getActivity(), "layout_faq")).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(getActivity(), CommonActivity.class);
                intent.putExtra("BUNDLE_TYPE", 103);
                startActivity(intent);
            }
        });
        view.findViewById(ResId.getId(getActivity(), "layout_inquiry")).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                openInquiry(getActivity(), null);
            }
        });
        return view;
    }

    /**
     * Opens the inquiry form about the item (none: the user picks one of the history).
     */
    static void openInquiry(Activity activity, CampaignDone item) {
        // The caller's activity must be an AdvancedOfferwallActivity; any other host throws
        // ClassCastException before an intent is built.
        AdvancedOfferwallActivity host = (AdvancedOfferwallActivity) activity;
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra("BUNDLE_TYPE", 102);
        intent.putExtra("BUNDLE_INQUIRY_DONE_ITEM", item);
        // Both histories are copied into new ArrayLists when the user taps. An ArrayList is
        // Serializable, which lets putExtra take it.
        intent.putExtra("BUNDLE_INQUIRY_ONGOING_LIST", new ArrayList<>(host.getAttendedCampaigns()));
        intent.putExtra("BUNDLE_INQUIRY_COMPLETE_LIST", new ArrayList<>(host.getDoneCampaigns()));
        activity.startActivity(intent);
    }

    /**
     * Nothing here depends on the activity's lists.
     */
    @Override
    public void refresh() {
    }

    /**
     * There is nothing to drop, since this tab keeps no items.
     */
    @Override
    public void applyRemoval(OfferwallItem item) {
    }
}
