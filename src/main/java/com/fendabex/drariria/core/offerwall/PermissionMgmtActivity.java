/*
 * Asks the user for whichever permissions named in the "Permission" extra are not yet granted,
 * then broadcasts the "BUNDLE_UNIT_ID" extra and closes. onCreate stores the list and calls
 * requestMissingPermissions. The broadcast goes out at once when running below API 23 or when
 * nothing is missing; otherwise it is sent from onRequestPermissionsResult. When the SDK reports
 * no activity, the screen finishes without broadcasting.
 */
package com.fendabex.drariria.core.offerwall;

import drariria.facade.DraririaSdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import offerwall.OfferwallAdImpl;

import java.util.ArrayList;

/**
 * The class is used to manage permission.
 */
public class PermissionMgmtActivity extends Activity {
    /**
     * Filled from the "Permission" extra in onCreate just before requestMissingPermissions reads
     * it.
     */
    ArrayList<String> pendingPermissions;

    void requestMissingPermissions() {
        // Runtime permissions start at API 23, so below it nothing is requested and the answer
        // goes out at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            broadcastUnitId(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
            finish();
            return;
        }

        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : pendingPermissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        // Copies the denied names into the array form that requestPermissions takes; for example,
        // two denied out of three gives a two-element array.
        String[] permissions = new String[deniedPermissions.size()];
        for (int i = 0; i < deniedPermissions.size(); ++i) {
            permissions[i] = deniedPermissions.get(i);
        }

        // If every permission is already granted, no request is made and the answer goes out at
        // once.
        if (0 != permissions.length) {
            // Request code 0 is not checked in onRequestPermissionsResult.
            requestPermissions(permissions, 0);
        } else {
            broadcastUnitId(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
            finish();
        }
    }

    // ======================================= Overriding Function ======================================= //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!DraririaSdk.getInstance().hasActivity()) {
            finish();
            return;
        }

        pendingPermissions = getIntent().getStringArrayListExtra("Permission");
        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!DraririaSdk.getInstance().hasActivity()) {
            finish();
            return;
        }

        // Grant results are not inspected, so the broadcast is sent whether the user granted or
        // denied.
        broadcastUnitId(getIntent().getStringExtra("BUNDLE_UNIT_ID"));
        finish();
    }

    void broadcastUnitId(String unitId) {
        // The action is OfferwallAdImpl's fully qualified class name, so only receivers registered
        // for that name get the unit id.
        Intent intent = new Intent(OfferwallAdImpl.class.getName());
        intent.putExtra("BUNDLE_UNIT_ID", unitId);
        sendBroadcast(intent);
    }
}
