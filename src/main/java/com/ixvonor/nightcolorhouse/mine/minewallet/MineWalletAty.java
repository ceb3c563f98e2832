/*
 * Shows the member's wallet. The avatar comes from the stored user info once at startup. Each
 * resume requests Member.memberCenter, and its reply replaces the stored user info and fills the
 * balance labels. Buttons open the recharge, withdraw and bill detail screens.
 */
package com.ixvonor.nightcolorhouse.mine.minewallet;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.widget.image.CircleTransform;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.Map;

public class MineWalletAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.iv_header)
    private ImageView iv_header;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    @ViewInject(R.id.tv_can_withdraw)
    private TextView tv_can_withdraw;

    private Member member;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_wallet;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        member = new Member();
        // The avatar is loaded from the stored head_pic only in initialize, so the memberCenter
        // reply does not reload it.
        Picasso.with(this).load(getUserInfo().get("head_pic")).transform(new CircleTransform(6)).into(iv_header);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume refreshes the balances each time the wallet comes back into view,
        // such as after leaving the recharge or withdraw screen.
        showLoadingDialog(LoadingMode.DIALOG);
        member.memberCenter(getUserInfo().get("m_id"), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message =map.get("message");
        if (code.equals("200")) {
            // The whole "data" object is saved as the user info, and both labels are then read
            // back through getUserInfo: total_gold fills the money label and gold fills the
            // withdrawable one.
            setUserInfo(JsonUtils.parseJSONObjectToMap(map.get("data")));
            tv_money.setText(getUserInfo().get("total_gold"));
            tv_can_withdraw.setText(getUserInfo().get("gold"));
        } else {
            showToast(message);
        }
    }

    @OnClick({R.id.imgv_back,R.id.tv_recharge,R.id.tv_withdraw,R.id.tv_bill_details})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_recharge:
                // Recharge, withdraw and bill details are all started with no extras.
                startActivity(RechargeAty.class,null);
                break;
            case R.id.tv_withdraw:
                startActivity(WithdrawAty.class,null);
                break;
            case R.id.tv_bill_details:
                startActivity(BillDetailsAty.class,null);
                break;
        }
    }
}
