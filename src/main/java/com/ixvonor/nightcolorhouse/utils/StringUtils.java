package com.ixvonor.nightcolorhouse.utils;

import android.widget.TextView;

/**
 * Text helpers for lists.
 */
public class StringUtils {

    /**
     * Shows a commenter's nickname masked, keeping its first and last character, e.g. 小明明 → 小***明.
     */
    public static void showNickName(TextView textView, String nickname) {
        if (nickname == null || nickname.length() < 2) {
            textView.setText(nickname == null ? "" : nickname);
        } else if (nickname.length() == 2) {
            textView.setText(nickname.charAt(0) + "*");
        } else {
            textView.setText(nickname.charAt(0) + "***" + nickname.charAt(nickname.length() - 1));
        }
    }
}
