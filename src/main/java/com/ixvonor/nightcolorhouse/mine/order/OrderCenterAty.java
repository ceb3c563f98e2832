/*
 * Order center screen: each of its two entries opens MineOrderAty with select_type "1" for goods
 * orders or "2" for parts orders, and the back icon closes the screen.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

/**
 * 订单中心
 */
public class OrderCenterAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_order_center;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
    }

    /**
     * A single handler serves all three clickable views, told apart by view id; any other id falls
     * to the default branch and does nothing.
     */
    @OnClick({R.id.imgv_back, R.id.tv_goods_order, R.id.tv_part_order,})
    public void onClick(View view) {
        Bundle bundle;
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_goods_order: // 商品订单
                // A fresh bundle is made for each tap, so it carries only the select_type for the
                // entry that was chosen.
                bundle = new Bundle();
                bundle.putString("select_type", "1"); // Select_type 商品1  配件2
                startActivity(MineOrderAty.class, bundle);
                break;
            case R.id.tv_part_order: // 配件订单
                bundle = new Bundle();
                bundle.putString("select_type", "2"); // Select_type 商品1  配件2
                startActivity(MineOrderAty.class, bundle);
                break;
            default:
                break;
        }
    }
}
