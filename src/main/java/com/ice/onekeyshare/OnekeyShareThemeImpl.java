/*
 * Drives a share from choosing a platform to reporting the result. show stores the context, then
 * either goes straight to edit with a preset platform or opens the landscape or portrait platform
 * page, depending on the current orientation. The platform page calls edit back with the name of
 * the tapped platform. edit shares at once when silent; otherwise it asks first in a dialog. share
 * fetches the platform from ShareSDK, applies the SSO flag and reports the outcome in a toast.
 * OnekeyShare fills params and the flags before show.
 */
package com.ice.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.Toast;

import com.ice.onekeyshare.themes.classic.land.PlatformPageLand;
import com.ice.onekeyshare.themes.classic.port.PlatformPagePort;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The share GUI: without a platform it lets the user pick one on the platform page; then, unless
 * silent, it shows the text in an editor dialog to confirm; then it shares and toasts the result.
 */
public class OnekeyShareThemeImpl {

    /**
     * The same params go to whichever platform the user picks.
     */
    final Platform.ShareParams params = new Platform.ShareParams();
    String platform;
    boolean silent, disableSSO;
    private Context context;

    void show(Context context) {
        // The context is kept for edit's dialog and the result toasts, which run later, so show
        // must come before edit or share.
        this.context = context;
        if (platform != null) {
            edit(platform);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            new PlatformPageLand(this).show(context);
        } else {
            new PlatformPagePort(this).show(context);
        }
    }

    /** Called with the platform picked on the platform page. */
    public void edit(final String name) {
        // Silent skips the dialog entirely. In the dialog, 取消 shares nothing.
        if (silent) {
            share(name);
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage((String) params.get("text"))
                .setPositiveButton("分享", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(name);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void share(String name) {
        Platform p = ShareSDK.getPlatform(name);
        // Passes the flag set by disableSSOWhenAuthorize.
        p.SSOSetting(disableSSO);
        p.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
            }
        });
        p.share(params);
    }
}
