/*
 * Builds one focusable popup from pop_good_menu, wires its four rows to a single shared listener
 * and shows it below the anchor. The listener always dismisses the popup first, then routes by
 * view id. Share and home work for anyone; the two other rows send a logged-out user to the login
 * screen.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.app.BaseActivity;
import com.ixvonor.nightcolorhouse.MainAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.ChatAty;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;

import java.util.Map;

/**
 * Popup menus.
 */
public class PopWindowUtils {

    /**
     * The goods pages' top-right menu: 分享 (shareInfo: title, content, pic, url), 客服 (chat with
     * service_account), 消息, 首页. 客服 and 消息 need a login.
     */
    public static void showPopWindowGoodTopRightMenu(final BaseActivity activity, View anchor, final String service_account,
                                                     final Map<String, String> shareInfo) {
        View view = LayoutInflater.from(activity).inflate(R.layout.pop_good_menu, null);
        // Focusable, with a transparent background and outside touches enabled, so a tap outside
        // the popup closes it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (v.getId() == R.id.tv_pop_share) {
                    DialogUtils.showShareDialog(activity, shareInfo);
                } else if (v.getId() == R.id.tv_pop_home) {
                    activity.startActivity(MainAty.class, null);
                } else if (!activity.isLogin()) {
                    activity.startActivity(LoginAty.class, null);
                } else if (v.getId() == R.id.tv_pop_message) {
                    activity.startActivity(MessageCenterAty.class, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", service_account);
                    bundle.putInt("type", 2);
                    activity.startActivity(ChatAty.class, bundle);
                }
            }
        };
        // Each id must exist in pop_good_menu, or findViewById returns null and setting the
        // listener throws.
        for (int id : new int[]{R.id.tv_pop_share, R.id.tv_pop_service, R.id.tv_pop_message, R.id.tv_pop_home}) {
            view.findViewById(id).setOnClickListener(listener);
        }
        popupWindow.showAsDropDown(anchor);
    }
}
