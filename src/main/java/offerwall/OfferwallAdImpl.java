/*
 * Starts a unit's offerwall along two paths that both end in open. show collects the runtime
 * permissions that the rewarded video adapters require and the app lacks. With none missing it
 * opens at once; otherwise it hands them to PermissionMgmtActivity, and the receiver registered in
 * the constructor later calls open with the unit id the broadcast carries. open asks the server
 * for the unit's settings through AnalyticsReporter. For a usable unit it stores the guid as the
 * custom id, sets the process-wide theme and launches AdvancedOfferwallActivity with the settings
 * as extras.
 */
package offerwall;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fendabex.drariria.core.model.adv.OfferwallUnitInfo;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.core.offerwall.PermissionMgmtActivity;
import com.fendabex.drariria.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.drariria.mediation.reward.IMediationRewardedVideoAdAdapter;
import com.fendabex.drariria.offerwall.OfferwallAd;

import java.util.ArrayList;

import drariria.facade.AdapterInfo;
import drariria.facade.DraririaSdk;
import logging.Logger;
import ui.ResourceStyleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opens the offerwall of a unit. Runtime permissions that the loadable rewarded video adapters
 * need are asked for first, through PermissionMgmtActivity, whose broadcast (action: this class's
 * name) brings the unit id back.
 */
public class OfferwallAdImpl implements OfferwallAd {
    /**
     * This activity serves the permission checks and both launches, and its application context
     * holds the receiver.
     */
    private final Activity activity;

    /**
     * Listens for PermissionMgmtActivity's answer for as long as this (process-wide) object lives.
     */
    public OfferwallAdImpl(Activity activity) {
        this.activity = activity;
        // This has to be in place before show can send the user to the permission screen;
        // otherwise the broadcast with the unit id would find no receiver and nothing would open.
        registerPermissionReceiver();
    }

    @Override
    public void show(String unitId) {
        Logger.debug("input.showOfferwall : " + unitId);

        // An empty list means either a device below API 23 or every needed permission already
        // held, and the offerwall opens with no detour.
        ArrayList<String> missingPermissions = getMissingPermissions();
        if (missingPermissions.isEmpty()) {
            open(unitId);
            return;
        }

        Intent intent = new Intent(activity, PermissionMgmtActivity.class);
        intent.putStringArrayListExtra("Permission", missingPermissions);
        // onReceive reads the unit id from the broadcast under this same key, so the two keys must
        // stay equal.
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        activity.startActivity(intent);
    }

    /**
     * The permissions declared by the adapters that load, less those already granted. Below API 23
     * permissions are granted at install, so none is missing.
     */
    private ArrayList<String> getMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return missing;
        }

        // Every known adapter name is tried. A name that fails to load, with any Throwable
        // including linkage errors, is skipped without a log, as is an object that is not a
        // rewarded video adapter.
        for (String name : AdapterInfo.adapterNames) {
            Object adapter;
            try {
                adapter = AdapterInfo.loadAdapter(OfferwallAdImpl.class.getClassLoader(), name);
            } catch (Throwable e) {
                continue;
            }
            if (!(adapter instanceof IMediationRewardedVideoAdAdapter)) {
                continue;
            }

            String[] permissions = ((IMediationRewardedVideoAdAdapter) adapter).getRequiredPermissions();
            // An adapter declares no permissions by returning null.
            if (permissions == null) {
                continue;
            }
            for (String permission : permissions) {
                // The contains check keeps a permission that two adapters both require from
                // appearing twice. The list keeps the order in which the adapters are visited.
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !missing.contains(permission)) {
                    missing.add(permission);
                }
            }
        }
        return missing;
    }

    private void registerPermissionReceiver() {
        BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra gives a null unit id, which open passes on to the
                // request as it is.
                open(intent.getStringExtra("BUNDLE_UNIT_ID"));
            }
        };

        // Registering on the application context ties the receiver to the process rather than to
        // this activity's lifecycle.
        Context appContext = activity.getApplicationContext();
        IntentFilter filter = new IntentFilter(OfferwallAdImpl.class.getName());
        // The flag form of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED accepts
        // broadcasts only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(permissionReceiver, filter);
        }
    }

    /**
     * Fetches the unit's offerwall settings, applies its theme and starts the offerwall with them.
     * An inactive or family-blocked unit, or a failed fetch, starts nothing.
     */
    private void open(final String unitId) {
        DraririaSdk sdk = DraririaSdk.getInstance();
        // The request carries the unit id, the stored child flag and the user id encoded for this
        // unit.
        Call<OfferwallUnitInfo> call = AnalyticsReporter.getApi().getOfferwallUnitInfo(unitId, sdk.getChildYn(), sdk.getEncodedFullUserId(unitId));
        AnalyticsReporter.getInstance().enqueue(call, new Callback<OfferwallUnitInfo>() {
            @Override
            public void onResponse(Call<OfferwallUnitInfo> call, Response<OfferwallUnitInfo> response) {
                OfferwallUnitInfo unitInfo = response.body();
                // A non-2xx status or an empty body stops here with the status logged. A request
                // that never got an answer ends in onFailure instead.
                if (!response.isSuccessful() || unitInfo == null) {
                    Logger.error("showOfferwall : unit info request failed, status " + response.code());
                    return;
                }
                if (!unitInfo.isUnitActive()) {
                    Logger.error("showOfferwall : unit is not active : " + unitId);
                    return;
                }
                if (!unitInfo.isAllowedFamilyPolicy()) {
                    Logger.error("showOfferwall : unit is blocked by the family policy : " + unitId);
                    return;
                }

                // Both are set before the launch so the offerwall screens see this unit's guid and
                // theme. applyThemeType changes a static prefix, so the theme holds for every
                // later themed look-up until another unit is opened.
                DraririaSdk.getInstance().setCustomId(unitInfo.getGuid());
                ResourceStyleUtils.applyThemeType(unitInfo.getApiOfferwallThemeType());

                Intent intent = new Intent(activity, AdvancedOfferwallActivity.class);
                intent.putExtra("BUNDLE_UNIT_ID", unitId);
                intent.putExtra("BUNDLE_OFFERWALL_UNIT_INFO", unitInfo);
                // An empty exclusion list, so no ad type is left out.
                intent.putExtra("BUNDLE_EXCLUDE_AD_TYPE_LIST", new ArrayList<String>());
                intent.putExtra("BUNDLE_OFFERWALL_RV_CONFIG", unitInfo.getRvConfig());
                activity.startActivity(intent);
            }

            @Override
            public void onFailure(Call<OfferwallUnitInfo> call, Throwable t) {
                Logger.error("showOfferwall : unit info request failed : " + t);
            }
        });
    }
}
