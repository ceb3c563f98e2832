/*
 * Shows the shopping cart inside its own screen. It places CartFgt into framlay_content, lays the
 * custom title bar under a translucent status bar with dark status text, and closes when back is
 * pressed.
 */
package com.ixvonor.nightcolorhouse.good;

import android.view.View;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.cart.CartFgt;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

/**
 * 购物车
 */
public class CartAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_cart;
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

        // Passes no arguments, so CartFgt gets no Bundle from this screen.
        addFragment(CartFgt.class, null);
    }

    @OnClick({R.id.imgv_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back: // 返回
                CartAty.this.finish();
                break;
        }
    }
}
