/*
 * Shows a message detail screen that hides the base title bar, makes the status bar translucent
 * over its own header and closes when the back image is tapped; it loads no data.
 */
package com.ixvonor.nightcolorhouse.index.message;

import android.view.View;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

/**
 * 消息详情
 */
public class MineMessageDetailAty extends BaseAty
{

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @Override
    protected int setTitleViewById() { return R.id.linlay_title; }

    @Override
    protected int setContentLayoutById() { return R.layout.aty_mine_msg_detail; }

    @Override
    protected void initialize()
    {
        // The status-bar helpers are given linlay_title, the header from aty_mine_msg_detail.
        hideTitleBar();

        StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
        StatusBarUtils.setStatusBarFontColor(this,true);
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgv_back:
                finish();
                break;
        }
    }
}
