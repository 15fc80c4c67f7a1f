/*
 * Shows one content fragment chosen by the integer "BUNDLE_TYPE" extra: 102 is an inquiry screen
 * built from three serializable extras, 103 is FAQ and 104 is sponsorship detail, and any other
 * value closes the activity. onCreate inflates the layout and checks that the SDK has an activity.
 * It then adds the fragment to the "layout_content" container and styles the status bar. Hosted
 * code can call showTitleBar and setLoading, and while loading is true the back key is ignored.
 */
package com.fendabex.drariria.core.offerwall.adv.act;

import drariria.facade.DraririaSdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendabex.drariria.core.model.adv.CampaignDone;
import com.fendabex.drariria.core.support.v4.app.Fragment;
import com.fendabex.drariria.core.support.v4.app.FragmentActivity;
import com.fendabex.drariria.util.ResId;

import fragment.FaqFragment;
import fragment.InquiryFragment;
import app.sponsorship.SponsorshipDetailFragment;

import ui.SingleClickListener;

import java.util.ArrayList;

/**
 * Hosts a content fragment chosen by the BUNDLE_TYPE extra.
 */
public class CommonActivity extends FragmentActivity {
    /**
     * Stays 0 when the intent has no extras, which falls to the default case and finishes.
     */
    private int contentType;
    /**
     * While true, onBackPressed returns without leaving; it is changed only through setLoading.
     */
    private boolean loading = false;
    private View loadingView;

    private void setupWindowFlags(Activity activity) {
        // The light status bar flag needs API 23; below it the window keeps its default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Does not call super, so neither view nor fragment state is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Does not call super, so no saved view state is reapplied.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onBackPressed() {
        if (loading) {
            return;
        }

        super.onBackPressed();
    }

    // ======================================= Overriding Function ======================================= //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResId.getLayoutId(this, "nps_activity_common"));
        loadingView = findViewById(ResId.getId(this, "layout_loading"));

        // Runs after setContentView, so the layout is already inflated even when the activity
        // finishes here.
        if (!DraririaSdk.getInstance().hasActivity()) {
            finish();
            return;
        }

        if (null != getIntent() && null != getIntent().getExtras()) {
            contentType = getIntent().getIntExtra("BUNDLE_TYPE", 0);
        }

        // On the default case finish() has been requested, but setupWindowFlags still runs
        // afterwards.
        showContentByType();
        setupWindowFlags(this);
    }

    private void showContentByType() {
        switch (contentType) {
            case 102: {
                // The two lists are raw ArrayLists cast from serializable extras and handed
                // unchecked to InquiryFragment.
                CampaignDone item = (CampaignDone) getIntent().getSerializableExtra("BUNDLE_INQUIRY_DONE_ITEM");
                ArrayList onGoingList = (ArrayList) getIntent().getSerializableExtra("BUNDLE_INQUIRY_ONGOING_LIST");
                ArrayList completeList = (ArrayList) getIntent().getSerializableExtra("BUNDLE_INQUIRY_COMPLETE_LIST");
                addContentFragment(InquiryFragment.newInstance(item, onGoingList, completeList));
                break;
            }
            case 103:
                addContentFragment(FaqFragment.newInstance());
                break;
            case 104:
                addContentFragment(SponsorshipDetailFragment.newInstance());
                break;
            default:
                finish();
        }
    }

    private void addContentFragment(Fragment fragment) {
        // Uses add rather than replace, so each call stacks another fragment in the same
        // container; commit schedules the transaction instead of running it immediately.
        getSupportFragmentManager().beginTransaction().add(ResId.getId(this, "layout_content"), fragment).commit();
    }

    /**
     * Makes the title bar visible, sets its text, and wires the back arrow to close the activity.
     */
    public void showTitleBar(String title) {
        findViewById(ResId.getId(this, "layout_activity_title")).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ResId.getId(this, "tv_activity_title"))).setText(title);
        findViewById(ResId.getId(this, "iv_activity_back_arrow")).setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Besides showing or hiding the overlay, this flag decides whether onBackPressed is allowed
     * through.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }
}
