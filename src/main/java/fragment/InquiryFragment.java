/*
 * newInstance packs the chosen item and two campaign lists as serializable arguments. onCreateView
 * binds the form fields and the send button. onActivityCreated merges the lists into campaigns and
 * fills the spinner from them. send validates the required fields, builds the request from the
 * selected campaign and the typed text, and closes the host activity after a successful response.
 * send relies on campaigns and the spinner having been filled first.
 */
package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.core.offerwall.adv.act.CommonActivity;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.util.ResId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import drariria.facade.DraririaSdk;
import ui.OfferwallDialogs;
import ui.SingleClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The inquiry form about one campaign of the user's history. Name, e-mail and content are
 * required; the form is sent to the server and the screen closes once it is received.
 */
public class InquiryFragment extends Fragment {
    private static final String ARG_ITEM = "ARG_ITEM";
    private static final String ARG_ONGOING = "ARG_ONGOING";
    private static final String ARG_COMPLETE = "ARG_COMPLETE";

    /**
     * Spinner position i indexes this list directly, so the titles must be built in the same order
     * and nothing may be added after the adapter is set.
     */
    private final List<CampaignDone> campaigns = new ArrayList<>();
    private Spinner campaignSpinner;
    private EditText nameEdit;
    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText orderIdEdit;
    private EditText contentEdit;

    /**
     * The item is selected first; the user can pick any of the ongoing and completed campaigns.
     */
    public static Fragment newInstance(CampaignDone item, ArrayList onGoingList, ArrayList completeList) {
        // The lists are stored as given and later cast to List<CampaignDone> without a check.
        InquiryFragment fragment = new InquiryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ITEM, item);
        args.putSerializable(ARG_ONGOING, onGoingList);
        args.putSerializable(ARG_COMPLETE, completeList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResId.getLayoutId(getActivity(), "nps_fragment_inquiry"), container, false);
        campaignSpinner = view.findViewById(ResId.getId(getActivity(), "sp_inquiry_campaign"));
        nameEdit = view.findViewById(ResId.getId(getActivity(), "et_inquiry_name"));
        emailEdit = view.findViewById(ResId.getId(getActivity(), "et_inquiry_email"));
        phoneEdit = view.findViewById(ResId.getId(getActivity(), "et_inquiry_phone"));
        orderIdEdit = view.findViewById(ResId.getId(getActivity(), "et_inquiry_order_id"));
        contentEdit = view.findViewById(ResId.getId(getActivity(), "et_inquiry_content"));
        view.findViewById(ResId.getId(getActivity(), "btn_inquiry_send")).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                send();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((CommonActivity) getActivity()).showTitleBar(getString(ResId.getStringId(getActivity(), "nps_inquiry_title")));

        // Ongoing campaigns come before completed ones; a null list is skipped by addCampaigns.
        CampaignDone item = (CampaignDone) getArguments().getSerializable(ARG_ITEM);
        addCampaigns((List<CampaignDone>) getArguments().getSerializable(ARG_ONGOING));
        addCampaigns((List<CampaignDone>) getArguments().getSerializable(ARG_COMPLETE));

        // With the item found at index 2, selected is 2. With the item absent from both lists, it
        // is inserted at the front and selected is 0. With no item, selected stays 0.
        int selected = 0;
        if (item != null) {
            selected = indexOf(item);
            if (selected < 0) {
                campaigns.add(0, item);
                selected = 0;
            }
        }

        // Built in campaigns order, so spinner position i shows campaigns.get(i).getTitle().
        List<String> titles = new ArrayList<>();
        for (CampaignDone campaign : campaigns) {
            titles.add(campaign.getTitle());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, titles);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        campaignSpinner.setAdapter(adapter);
        // With no campaigns the spinner is hidden, and send then leaves every campaign field null.
        campaignSpinner.setVisibility(campaigns.isEmpty() ? View.GONE : View.VISIBLE);
        if (!campaigns.isEmpty()) {
            campaignSpinner.setSelection(selected);
        }
    }

    private void addCampaigns(List<CampaignDone> list) {
        if (list != null) {
            campaigns.addAll(list);
        }
    }

    /**
     * An entry matches on an equal campaign key (two null keys count as equal) and the same group
     * id. The first match wins, and -1 means none.
     */
    private int indexOf(CampaignDone item) {
        for (int i = 0; i < campaigns.size(); i++) {
            CampaignDone campaign = campaigns.get(i);
            if (TextUtils.equals(campaign.getCampaignKey(), item.getCampaignKey()) && campaign.getGroupId() == item.getGroupId()) {
                return i;
            }
        }
        return -1;
    }

    private void send() {
        final Activity activity = getActivity();
        String name = nameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        // Only the first missing field is reported, checked in the order name, e-mail, content.
        // With both name and e-mail empty, only the name message shows. Phone and order id are
        // optional and are sent trimmed, possibly empty.
        String missing = null;
        if (TextUtils.isEmpty(name)) {
            missing = "nps_inquiry_error_name";
        } else if (TextUtils.isEmpty(email)) {
            missing = "nps_inquiry_error_email";
        } else if (TextUtils.isEmpty(content)) {
            missing = "nps_inquiry_error_content";
        }
        if (missing != null) {
            Toast.makeText(activity, getString(ResId.getStringId(activity, missing)), Toast.LENGTH_SHORT).show();
            return;
        }

        // The campaign is taken by spinner position; an empty list gives null, and all campaign
        // fields below then stay null.
        CampaignDone campaign = campaigns.isEmpty() ? null : campaigns.get(campaignSpinner.getSelectedItemPosition());
        String campaignKey = null;
        String adName = null;
        String network = null;
        String attendDate = null;
        String groupId = null;
        String itemId = null;
        if (campaign != null) {
            campaignKey = campaign.getCampaignKey();
            adName = campaign.getTitle();
            network = campaign.getNetwork();
            // An attend time of zero or less leaves attendDate null. A positive value is read as
            // epoch milliseconds and formatted with the Korean locale in the device's default time
            // zone.
            if (campaign.getAttendTime() > 0) {
                attendDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(new Date(campaign.getAttendTime()));
            }
            // The group id is always sent with a campaign; the item id is sent only when the
            // campaign has a sponsorship item.
            groupId = String.valueOf(campaign.getGroupId());
            if (campaign.getSponsorshipItem() != null) {
                itemId = String.valueOf(campaign.getSponsorshipItem().getItemId());
            }
        }

        // The user id is encoded for the unit id the offerwall activity currently holds.
        String userId = DraririaSdk.getInstance().getEncodedFullUserId(AdvancedOfferwallActivity.getUnitId());
        Call<Void> call = AnalyticsReporter.getApi().requestInquiry(campaignKey, adName, network, name, content, email, userId,
                null, phoneEdit.getText().toString().trim(), attendDate, groupId, itemId, null, orderIdEdit.getText().toString().trim());

        ((CommonActivity) activity).setLoading(true);
        // Loading is switched on before enqueueing and off in both callbacks. The callbacks use
        // the activity captured above, not getActivity.
        AnalyticsReporter.getInstance().enqueue(call, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                ((CommonActivity) activity).setLoading(false);
                // On success a toast shows and the activity finishes. On a non-2xx status an error
                // dialog shows the code, and the form stays open so it can be sent again.
                if (response.isSuccessful()) {
                    Toast.makeText(activity, activity.getString(ResId.getStringId(activity, "nps_inquiry_sent")), Toast.LENGTH_SHORT).show();
                    activity.finish();
                } else {
                    OfferwallDialogs.showErrorDialog(activity, String.valueOf(response.code()), false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                ((CommonActivity) activity).setLoading(false);
                // On a transport failure the network error dialog shows, and the typed form
                // contents remain.
                OfferwallDialogs.showNetworkErrorDialog(activity, false);
            }
        });
    }
}
