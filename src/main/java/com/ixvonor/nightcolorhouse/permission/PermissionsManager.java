/*
 * A lazily created single instance receives the results of permission requests and only logs each
 * one as granted or denied; it keeps no record of them.
 */
package com.ixvonor.nightcolorhouse.permission;

import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Receives the answers to runtime permission requests from the screens that asked.
 */
public class PermissionsManager {
    private static PermissionsManager instance;

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        // The loop stops at the shorter array, so arrays of different lengths never go out of
        // range.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            Log.i("RRL", permissions[i] + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }
}
