package com.ice.onekeyshare.themes.classic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.GridView;

import com.ice.onekeyshare.OnekeyShareThemeImpl;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * The platform page: a dialog with a grid of the platforms (laid out by the subclass's adapter);
 * a tap goes on to share there. A requested orientation holds while the page is open.
 */
public abstract class PlatformPage {

    /**
     * Receives the picked platform through edit.
     */
    private final OnekeyShareThemeImpl impl;
    private Context context;
    private AlertDialog dialog;
    /** The activity's orientation before the page requested one, or null. */
    private Integer oldOrientation;

    public PlatformPage(OnekeyShareThemeImpl impl) {
        this.impl = impl;
    }

    public void show(Context context) {
        this.context = context;
        onCreate();
    }

    public void onCreate() {
        // One cell per platform ShareSDK lists, in its order, in a new list the adapter keeps.
        PlatformPageAdapter adapter = newAdapter(new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList())));
        GridView grid = new GridView(context);
        // The column count comes from the subclass's adapter.
        grid.setNumColumns(adapter.columns);
        grid.setAdapter(adapter);
        dialog = new AlertDialog.Builder(context).setView(grid).show();
        // Any dismissal, by tap or back, restores the orientation saved by requestOrientation.
        // With none saved, the activity is left as is.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (oldOrientation != null) {
                    ((Activity) context).setRequestedOrientation(oldOrientation);
                }
            }
        });
    }

    /**
     * Closes the page, then passes the platform's name on. The editor opens as a separate dialog.
     */
    void onCellClick(Platform platform) {
        dialog.dismiss();
        impl.edit(platform.getName());
    }

    protected void requestLandscapeOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    protected void requestPortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /** Must be called before onCreate; the activity's own orientation comes back when the page closes. */
    private void requestOrientation(int orientation) {
        // Only an activity has an orientation to request. Other contexts are left untouched and
        // nothing is saved.
        if (context instanceof Activity) {
            // Saved so the dismiss listener can put it back.
            oldOrientation = ((Activity) context).getRequestedOrientation();
            ((Activity) context).setRequestedOrientation(orientation);
        }
    }

    protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> cells);
}
