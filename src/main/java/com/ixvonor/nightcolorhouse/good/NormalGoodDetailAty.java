/*
 * Shows one product across three pager tabs (summary, detail, comments) and loads its data by the
 * goods_id intent extra. The goodsInfo reply fills the price, name, gallery, attribute and share
 * fields that the click handler reads later, and its raw JSON goes to the summary fragment. The
 * radio group and the pager drive each other: a settled page checks a button, and a checked button
 * moves the pager, slides the underline and notifies that tab's fragment. Cart, chat, the
 * top-right menu, buying and collection toggling all branch from one click handler, and cart, chat
 * and collection send a logged-out user to LoginAty first.
 */
package com.ixvonor.nightcolorhouse.good;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.ease.HelpAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.PopWindowUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalGoodDetailAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.iv_menu)
    private ImageView iv_menu;
    @ViewInject(R.id.cbx_collection)
    private CheckBox cbx_collection;

    @ViewInject(R.id.rdogroup)
    private RadioGroup rdogroup;
    @ViewInject(R.id.rbtn_1)
    private RadioButton rbtn_1;
    @ViewInject(R.id.view_underline)
    private View view_underline;
    @ViewInject(R.id.view_pager)
    private ViewPager view_pager;

    @ViewInject(R.id.tv_cart_num)
    private TextView tv_cart_num;

    /**
     * Fixed page order: index 0 summary, 1 detail, 2 comments; the adapter, onPageSelected and
     * onCheckedChanged all rely on this order.
     */
    private List<BaseFragment> fragments;
    private NormalGoodFgt goodFgt;
    private NormalGoodDetailFgt goodDetailFgt;
    private NormalGoodCommentFgt goodCommentFgt;

    private Index index;
    private Member member;
    private String goods_id;
    private Map<String, String> shareInfo;
    private String goods_name;
    private String goods_price;
    private String promote_price;
    private String is_in_promote;
    private String service_account;
    private String cart_num;
    /**
     * Raw JSON text of the last successful goodsInfo reply.
     */
    private String result;
    /**
     * False until the first onResume runs, so the first resume skips the refetch and only later
     * resumes reload goodsInfo.
     */
    private boolean isOnResume;
    private String goods_logo;
    private String service_head_pic;
    private String good_url;

    private List<Map<String, String>> price_attr_list;//颜色、内存大类
    private List<Map<String, String>> product_list;//属性列表
    private List<Map<String, String>> goods_gallery;//多图


    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_normal_good_detail;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        rdogroup.setOnCheckedChangeListener(this);

        index = new Index();
        member = new Member();
        shareInfo = new HashMap<String, String>();

        fragments = new ArrayList<>();
        goodFgt = new NormalGoodFgt();
        goodDetailFgt = new NormalGoodDetailFgt();
        goodCommentFgt = new NormalGoodCommentFgt();

        fragments.add(goodFgt);
        fragments.add(goodDetailFgt);
        fragments.add(goodCommentFgt);

        // The adapter reads the list filled just above, so the three fragments must be added
        // before this line.
        view_pager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        view_pager.addOnPageChangeListener(this);
        view_pager.setCurrentItem(0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posts a message delayed by 200 ms; when it arrives, the summary fragment's onHttpRequest
        // runs, after onCreate has already returned.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                goodFgt.onHttpRequest();
            }
        }.sendEmptyMessageDelayed(1, 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume after the first, such as coming back from another screen, re-requests
        // goodsInfo without a loading dialog, which refreshes the badge, collection state and
        // prices.
        if (isOnResume) {
            goods_id = getIntent().getStringExtra("goods_id");
            index.goodsInfo(goods_id, getUserInfo().get("m_id"), this);

            Log.i("RRL", "onResume goods_id:" + goods_id);
        }
        isOnResume = true;
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.DIALOG);

        goods_id = getIntent().getStringExtra("goods_id");
        index.goodsInfo(goods_id, getUserInfo().get("m_id"), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // The request URL tells which call this reply answers (goodsInfo, addCollect or
        // deleteCollect), matched by substring.
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
            if (url.contains("goodsInfo")) {
                this.result = result;

                goods_price = data.get("goods_price");
                goods_name = data.get("goods_name");
                is_in_promote = data.get("is_in_promote");
                promote_price = data.get("promote_price");
                goods_logo = data.get("goods_logo");
                good_url = data.get("url");

                // The summary fragment receives the whole reply JSON as a string, not the parsed
                // map.
                goodFgt.onTransmitParameter(result);


                service_account = data.get("service_account");
                service_head_pic = data.get("service_head_pic");
                // Registers the service account and avatar with the chat layer under the label
                // 在线客服, so they are set before the chat screen can be opened from onClick.
                BaseEaseUI.saveEMUserInfo(this, service_account, service_head_pic, "在线客服");

                //显示购物车数量
                if (data.get("cart_num") == null) {
                    // A missing cart_num key hides the badge and leaves its text as it was.
                    tv_cart_num.setVisibility(View.INVISIBLE);
                } else {
                    // An empty or "0" count hides the badge, but its text is still set; a non-zero
                    // count shows it.
                    if (data.get("cart_num").length() == 0 || data.get("cart_num").equals("0")) {
                        tv_cart_num.setVisibility(View.INVISIBLE);
                    } else {
                        tv_cart_num.setVisibility(View.VISIBLE);
                    }
                    tv_cart_num.setText(data.get("cart_num"));
                }

                //判断是否收藏此产品
                cbx_collection.setChecked(data.get("is_collect").equals("1"));

                //保存分享信息
                shareInfo.put("title", data.get("goods_name"));
                shareInfo.put("content", data.get("goods_brief"));
                // The parsed gallery is kept for the buy dialogs, which use the first image's path
                // as the product picture.
                goods_gallery = JsonUtils.parseJSONArrayToMapList(data.get("goods_gallery"));
                // The first gallery image becomes the share picture; an empty gallery shares none.
                shareInfo.put("pic", goods_gallery.isEmpty() ? "" : goods_gallery.get(0).get("path"));//获取多图里第一张做为分享图
                shareInfo.put("url", data.get("share_url"));


                price_attr_list = JsonUtils.parseJSONArrayToMapList(data.get("price_attr_new_list"));

                // With is_in_promote "1", goods_price is replaced by promote_price, so after this
                // reply it holds the price to charge: goods_price 99 and promote_price 79 with the
                // promotion on leaves goods_price at 79.
                if (is_in_promote.equals("1")) {
                    promote_price = data.get("promote_price");
                    goods_price = promote_price;
                } else {
                    goods_price = data.get("goods_price");
                }
                product_list = JsonUtils.parseJSONArrayToMapList(data.get("product_list"));


            } else if (url.contains("addCollect")) {
                // The collect calls come from the checkbox branch of onClick; on success the box
                // is set to match the server, while a non-200 reply only shows the message and
                // leaves the box as the user toggled it.
                showToast(message);
                cbx_collection.setChecked(true);
            } else if (url.contains("deleteCollect")) {
                showToast(message);
                cbx_collection.setChecked(false);
            }


        } else {
            showToast(message);
        }

    }

    /**
     * Most branches read fields filled by the goodsInfo reply. A tap before the reply arrives
     * finds them null, so buy and add to cart wait for it.
     */
    @OnClick({R.id.imgv_back, R.id.framlay_cart, R.id.iv_menu, R.id.btn_buy, R.id.tv_online_customer, R.id.cbx_collection, R.id.btn_add_cart})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.framlay_cart:
                // Without a login, LoginAty opens and the branch stops before the cart screen is
                // started.
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }

                Bundle bundle1 = new Bundle();
                bundle1.putString("isShowTitle", "0");
                startActivity(CartAty.class, bundle1);
                break;
            case R.id.iv_menu:
                // The menu gets the service account and the share map, which stay null and empty
                // until goodsInfo answers.
                PopWindowUtils.showPopWindowGoodTopRightMenu(this, iv_menu, service_account, shareInfo);
                break;
            case R.id.btn_buy://立即购买
                if (is_in_promote == null) {
                    return;
                }
                // Picks the promoted price when the promotion is on; after a reply goods_price
                // already holds promote_price in that case, so the value does not change.
                goods_price = is_in_promote.equals("1") ? promote_price : goods_price;
                // Buy and add-to-cart open the same attribute dialog with the same arguments: the
                // attribute groups, the product variants, the first gallery path or null, the
                // chosen price and the cart badge view.
                DialogUtils.showProductColorDialog(this, price_attr_list, product_list, goods_name, goods_id, goods_gallery.isEmpty() ? null : goods_gallery.get(0).get("path"), goods_price, tv_cart_num);
                break;
            case R.id.btn_add_cart:
                if (is_in_promote == null) {
                    return;
                }
                goods_price = is_in_promote.equals("1") ? promote_price : goods_price;
                DialogUtils.showProductColorDialog(this, price_attr_list, product_list, goods_name, goods_id, goods_gallery.isEmpty() ? null : goods_gallery.get(0).get("path"), goods_price, tv_cart_num);
                break;
            case R.id.tv_online_customer://在线客服
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }

                Bundle bundle = new Bundle();
                // The chat screen gets the service account as userId plus the product name, the
                // price with a ¥ prefix, the logo and the product link.
                bundle.putString("userId", service_account);
                bundle.putInt("type", 2);
                bundle.putString("title", "");
                bundle.putString("desc", goods_name);//描述
                bundle.putString("price", "¥" + goods_price);//价格
                bundle.putString("img_url", goods_logo);//商品图片
                bundle.putString("item_url", good_url);//商品链接
                startActivity(HelpAty.class, bundle);
                break;
            case R.id.cbx_collection:
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    // A tap has already toggled the box, so it is unchecked again when the user
                    // must log in first.
                    cbx_collection.setChecked(false);
                    return;
                }

                showLoadingDialog(LoadingMode.DIALOG);
                // isChecked reflects the state after the tap: checked asks the server to add the
                // collection, unchecked asks it to remove it.
                if (cbx_collection.isChecked()) {
                    member.addCollect(getUserInfo().get("m_id"), goods_id, this);
                } else {
                    member.deleteCollect(getUserInfo().get("m_id"), goods_id, this);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The underline offset is the first button's width times the tab index, which assumes
        // equal widths; with 120 px buttons, rbtn_3 gives 2 × 120 = 240.
        int width = rbtn_1.getWidth();
        int end = 0;
        switch (checkedId) {
            case R.id.rbtn_1:
                end = 0;
                view_pager.setCurrentItem(0);
                // Each tab passes null to its fragment; for the detail fragment this sends a fresh
                // goodsInfo request every time its tab is chosen.
                goodFgt.onTransmitParameter(null);
                break;
            case R.id.rbtn_2:
                end = width * 1;
                view_pager.setCurrentItem(1);
                goodDetailFgt.onTransmitParameter(null);
                break;
            case R.id.rbtn_3:
                end = width * 2;
                view_pager.setCurrentItem(2);
                goodCommentFgt.onTransmitParameter(null);
                break;
        }

        AnimationUtils.startTranslate(view_underline, end);
    }

    /**
     * Serves the fragment instances held in fragments by position, so the pager shows these same
     * three objects.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(fragments);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the buttons in step with swipes; check() fires onCheckedChanged, which also moves
        // the underline and notifies the fragment.
        switch (i) {
            case 0:
                rdogroup.check(R.id.rbtn_1);
                break;
            case 1:
                rdogroup.check(R.id.rbtn_2);
                break;
            case 2:
                rdogroup.check(R.id.rbtn_3);
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
