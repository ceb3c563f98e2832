/*
 * Builds the member's own tab: profile header, balance, post and point counts, VIP status, up to
 * three recent visitor avatars, and entries that open other screens. Each onResume asks
 * member.memberCenter for fresh data, and onHttpSucceed stores a successful reply with
 * setUserInfo. initData then redraws the views from getUserInfo whether or not the server reported
 * success, so a failed request repaints the last stored values. An unread-message receiver is
 * registered in initialize and unregistered in onDestroy, and onResume also sets the message dot
 * from MessageUtils.
 */
package com.ixvonor.nightcolorhouse.mine;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.BuyVipAty;
import com.ixvonor.nightcolorhouse.community.ReceiveGiftAty;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.mine.address.AddressAty;
import com.ixvonor.nightcolorhouse.mine.cashcoupon.CashCouponAty;
import com.ixvonor.nightcolorhouse.mine.coupon.MineCouponAty;
import com.ixvonor.nightcolorhouse.mine.integral.IntegralShopAty;
import com.ixvonor.nightcolorhouse.mine.level.MineLevelAty;
import com.ixvonor.nightcolorhouse.mine.minewallet.MineWalletAty;
import com.ixvonor.nightcolorhouse.mine.order.OrderCenterAty;
import com.ixvonor.nightcolorhouse.mine.setting.SettingAty;
import com.ixvonor.nightcolorhouse.mine.userinfo.UserInfoAty;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.UnReadMessageReceiverUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我
 */
public class MineFgt extends BaseFragment {

    @ViewInject(R.id.iv_header)
    private ImageView iv_header;
    @ViewInject(R.id.tv_message_circle_copy)
    private TextView tv_message_circle_copy;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_level)
    private TextView tv_level;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_article)
    private TextView tv_article;
    @ViewInject(R.id.tv_integral)
    private TextView tv_integral;
    @ViewInject(R.id.tv_mine_vip_day)
    private TextView tv_mine_vip_day;
    @ViewInject(R.id.tv_visitor)
    private TextView tv_visitor;
    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;
    @ViewInject(R.id.iv_visitor1)
    private ImageView iv_visitor1;
    @ViewInject(R.id.iv_visitor2)
    private ImageView iv_visitor2;
    @ViewInject(R.id.iv_visitor3)
    private ImageView iv_visitor3;

    private Member member;
    /**
     * Holds the three visitor avatar views in display order; initData addresses them by index 0 to
     * 2.
     */
    private List<ImageView> vistors = new ArrayList<>();
    /**
     * Created and registered in initialize and unregistered in onDestroy, so both must stay
     * paired.
     */
    private UnReadMessageReceiverUtils unReadMessageReceiverUtils;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_mine;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(getActivity(), linlay_title_copy);
        // The unread dot starts hidden until the receiver or onResume shows it.
        tv_message_circle_copy.setVisibility(View.INVISIBLE);
        unReadMessageReceiverUtils = new UnReadMessageReceiverUtils(getActivity());
        unReadMessageReceiverUtils.addRegistUnReadMessageReceiver(tv_message_circle_copy);
        member = new Member();
        vistors.add(iv_visitor1);
        vistors.add(iv_visitor2);
        vistors.add(iv_visitor3);
        // No request is sent here; the loading state waits for the memberCenter call that onResume
        // makes.
        showLoadingDialog(LoadingMode.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unReadMessageReceiverUtils.unRegistUnReadMessageReceiver();
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);

        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
            // Saves the data map so that initData and every later getUserInfo caller read the
            // fresh values.
            setUserInfo(data);
            // 是否有未读消息
            String not_read_msg = data.get("not_read_msg");
            // The flag is only written to the log; the unread dot is set by the receiver and in
            // onResume.
            Log.i("RRL", "not_read_msg:"+not_read_msg);
        } else {
            showToast(message);
        }

        // Runs on both branches, so the screen is always redrawn from stored user info, even after
        // an error code.
        initData();

    }

    private void initData() {
        Map<String, String> data = getUserInfo();
        ImageLoader.show(getActivity(), data.get("head_pic"), iv_header, R.drawable.ic_default);
        tv_nickname.setText(data.get("nickname"));
        tv_level.setText(data.get("degree"));

        tv_money.setText(data.get("gold"));
        tv_article.setText(data.get("post_num"));
        tv_integral.setText(data.get("integral"));
        // A non-VIP gets the text "未开通", which onClick later compares against to decide whether to
        // open the VIP purchase screen.
        if (data.get("is_vip").equals("1")) {
            tv_mine_vip_day.setText("剩下" + data.get("vip_end_day") + "天");
        } else {
            tv_mine_vip_day.setText("未开通");
        }
        tv_visitor.setText("谁看过我（" + data.get("view_num") + "）");

        // view_num sets how many of the three avatar slots are shown, and view_list holds the
        // avatar URLs as one array-formatted string. For example, a view_num of 2 with a list of
        // two URLs shows slots 0 and 1 and hides slot 2; a count above 3 still fills only three
        // slots.
        int num = Integer.parseInt(data.get("view_num"));
        String view_list = data.get("view_list");
        for (int i = 0; i < 3; i++) {
            if (i < num) {
                vistors.get(i).setVisibility(View.VISIBLE);
                // Strips brackets and quotes, splits on commas and takes the i-th piece as that
                // slot's URL.
                String url = view_list.replace("[", "").replace("]", "").replace("\"", "").split(",")[i];
                ImageLoader.show(getContext(), url, vistors.get(i), R.drawable.ic_default);
            } else {
                vistors.get(i).setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarFontColor(getActivity(), false);
        // Fetches member data again on every resume, so values changed on other screens show up on
        // return.
        member.memberCenter(getUserInfo().get("m_id"), this);
        // Sets the dot from the shared unread flag at each resume, on top of the receiver's
        // updates.
        tv_message_circle_copy.setVisibility(MessageUtils.getInstance().isHaveUnread() ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick({R.id.iv_header, R.id.tv_sign_copy, R.id.framlay_message_copy, R.id.framlay_level, R.id.linlay_integral_shop, R.id.tv_mine_address, R.id.linlay_visitor, R.id.tv_mine_order, R.id.tv_mine_wallet, R.id.tv_mine_collection, R.id.tv_mine_coupon, R.id.tv_mine_cash_coupon, R.id.tv_mine_gift, R.id.tv_mine_setting, R.id.linlay_vip})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header://头像
                startActivity(UserInfoAty.class, null);
                break;
            case R.id.tv_sign_copy://签到
                DialogUtils.showSignDialog(this);
                break;
            case R.id.framlay_message_copy://消息
                startActivity(MessageCenterAty.class, null);
                break;
            case R.id.framlay_level://会员等级
                startActivity(MineLevelAty.class, null);
                break;
            case R.id.linlay_integral_shop://积分商城
                startActivity(IntegralShopAty.class, null);
                break;
            case R.id.linlay_vip://VIP
                // Opens the purchase screen only while the VIP text reads "未开通"; for a VIP member
                // this tap does nothing.
                if (tv_mine_vip_day.getText().equals("未开通")) {
                    startActivity(BuyVipAty.class, null);
                }
                break;
            case R.id.linlay_visitor://谁看过我
                startActivity(VisitorAty.class, null);
                break;
            case R.id.tv_mine_order://我的订单
                startActivity(OrderCenterAty.class, null);
                break;
            case R.id.tv_mine_wallet://我的钱包
                startActivity(MineWalletAty.class, null);
                break;
            case R.id.tv_mine_collection://我的收藏
                startActivity(MineCollectionAty.class, null);
                break;
            case R.id.tv_mine_coupon://优惠券
                startActivity(MineCouponAty.class, null);
                break;
            case R.id.tv_mine_cash_coupon://现金券
                startActivity(CashCouponAty.class, null);
                break;
            case R.id.tv_mine_gift://我的礼物
                Bundle bundle = new Bundle();
                // The gift screen is given the member's own m_id.
                bundle.putString("m_id", getUserInfo().get("m_id"));
                startActivity(ReceiveGiftAty.class, bundle);
                break;
            case R.id.tv_mine_address://收货地址
                startActivity(AddressAty.class, null);
                break;
            case R.id.tv_mine_setting://设置
                startActivity(SettingAty.class, null);
                break;
        }
    }
}
