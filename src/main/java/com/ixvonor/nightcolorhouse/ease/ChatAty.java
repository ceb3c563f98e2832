/*
 * Sets up the chat screen's title bar and adds ChatFragment, passing the launch extras plus
 * "is_track". Subclasses turn on opening with a product link by overriding isTrack.
 */
package com.ixvonor.nightcolorhouse.ease;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.net.JsonUtils;
import com.android.utils.DataUtils;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

/**
 * Chat with the account in the extra "userId" (ChatFragment reads "type" and "to_mid" too); the
 * title shows its saved nickname.
 */
public class ChatAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_chat;
    }

    @Override
    protected int setFragmentContentLayoutById() {
        return R.id.framlay_content;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        String userId = getIntent().getStringExtra("userId");
        // Reads the JSON that BaseEaseUI.saveEMUserInfo stores under the account. With no "userId"
        // extra, String.valueOf makes the lookup key "null".
        String nickname = JsonUtils.parseJSONObjectToMap(new DataUtils().getString(this, String.valueOf(userId), "")).get("nickname");
        // Falls back to the raw account when no nickname is saved or the saved one is empty.
        tv_title.setText(nickname == null || nickname.length() == 0 ? userId : nickname);
        // a restored screen already has its fragment
        if (getSupportFragmentManager().findFragmentById(R.id.framlay_content) == null) {
            // Copies the extras, so adding is_track leaves the intent unchanged; with no extras an
            // empty bundle is used.
            Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
            args.putBoolean("is_track", isTrack());
            addFragment(ChatFragment.class, args);
        }
    }

    /**
     * Whether the chat opens by sending a product link.
     */
    protected boolean isTrack() {
        // The plain chat never opens with a product link; HelpAty overrides this.
        return false;
    }

    @OnClick(R.id.imgv_back)
    public void onClick(View v) {
        finish();
    }
}
