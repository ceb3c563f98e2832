/*
 * Lists the goods returned by Index.newGoodsList, pages through them with pull-to-refresh and
 * load-more, and can show them as a list or a grid. The page counter p is shared by the first
 * request, the refresh listener (reset to 1) and the load-more listener (incremented).
 * onHttpSucceed uses p to decide whether a reply replaces or extends new_list. Each reply also
 * sets the banner image and its jump target and updates the cart badge. Both adapters read
 * new_list directly and are notified together, so switching views needs no new request.
 */
package com.ixvonor.nightcolorhouse.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.FButton;
import com.android.widget.MeasureGridView;
import com.android.widget.MeasureListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.good.CartAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewGoodAddAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    /**
     * Starts true to match initialize, which attaches only the list adapter; the grid adapter is
     * attached on the first switch to grid mode.
     */
    private boolean isList = true;
    @ViewInject(R.id.mlv_good)
    private MeasureListView mlv_good;
    @ViewInject(R.id.mgv_good)
    private MeasureGridView mgv_good;
    @ViewInject(R.id.ckbox_switch)
    private CheckBox ckbox_switch;
    private Index index;
    /**
     * Shared by both adapters. It stays empty until the first successful page, and
     * ListUtils.getSize then gives the count.
     */
    private List<Map<String, String>> new_list = new ArrayList<>();
    @ViewInject(R.id.imgv_top)
    private ImageView imgv_top;
    /**
     * Set from each successful reply. The banner opens goods_id's detail page only when jump_type
     * is "1", so while both are still null a tap does nothing.
     */
    private String jump_type, goods_id;
    @ViewInject(R.id.tv_cart_num)
    private TextView tv_cart_num;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    /**
     * Current page, sent as text with every request. It is 1 for the first load and after a
     * refresh, and grows by one on each load-more.
     */
    private int p = 1;

    private NewGoodAddAdapter newGoodAddAdapter;
    private NewGoodGridAddAdapter newGoodGridAddAdapter;

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_new_good_add;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
        StatusBarUtils.setStatusBarFontColor(this,true);
        // The list is attached at once because isList starts true; the grid adapter waits here
        // until ckbox_switch selects grid mode.
        newGoodAddAdapter = new NewGoodAddAdapter();
        mlv_good.setAdapter(newGoodAddAdapter);
        newGoodGridAddAdapter = new NewGoodGridAddAdapter();
        index = new Index();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ptrsv is only assigned by injection and is used directly after super.onCreate, so the
        // views must be injected by the time it returns.
        ptrsv.getScrollView().smoothScrollTo(0, 20);
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting p to 1 makes onHttpSucceed replace new_list with the fresh first page
                // instead of appending, so a refresh after three loaded pages leaves only one.
                p=1;
                index.newGoodsList(getUserInfo().get("m_id"),p+"", NewGoodAddAty.this);
            }
        });
        ptrsv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // p is incremented before the request, so the reply for the next page is appended
                // to what is already shown.
                p++;
                index.newGoodsList(getUserInfo().get("m_id"),p+"", NewGoodAddAty.this);
            }
        });
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        // Sends the page currently held in p, which is 1 on the first load.
        index.newGoodsList(getUserInfo().get("m_id"),p+"", this);
    }

    @OnClick({R.id.imgv_back, R.id.framlay_cart, R.id.ckbox_switch, R.id.imgv_top})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;

            case R.id.framlay_cart:
                // A user who is not logged in goes to the login screen with no extras; a logged-in
                // user opens the cart with isShowTitle "0".
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    Bundle back = new Bundle();
                    back.putString("isShowTitle", "0");
                    startActivity(CartAty.class, back);
                }
                break;
            case R.id.ckbox_switch:
                // The checkbox is set from isList after the flip, so after each tap checked means
                // list mode. Re-setting the adapter makes the newly visible view bind from the
                // current new_list.
                isList = !isList;
                ckbox_switch.setChecked(isList);
                if (isList) {
                    mgv_good.setVisibility(View.GONE);
                    mlv_good.setVisibility(View.VISIBLE);
                    mlv_good.setAdapter(newGoodAddAdapter);
                } else {
                    mlv_good.setVisibility(View.GONE);
                    mgv_good.setVisibility(View.VISIBLE);
                    mgv_good.setAdapter(newGoodGridAddAdapter);
                }
                break;
            case R.id.imgv_top:
                // The constant-first comparison handles a null jump_type without throwing; only
                // "1" leads anywhere.
                if ("1".equals(jump_type)) {
                    Bundle back = new Bundle();
                    back.putString("goods_id", goods_id);
                    startActivity(NormalGoodDetailAty.class, back);
                }
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        // code, message and data come back as strings, and data is then parsed again as a JSON
        // object. On any code other than "200", only the message is shown and new_list is left
        // unchanged.
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(map.get("data"));
            jump_type = data.get("jump_type");
            goods_id = data.get("goods_id");
            // The banner falls back to the wide default drawable if loading advert_pic fails.
            Picasso.with(this).load(data.get("advert_pic")).error(R.drawable.ic_default_width).into(imgv_top);
            // Null, empty or "0" hides the badge and any other count shows it. The text is still
            // set in the empty and "0" cases.
            if (data.get("cart_num") == null) {
                tv_cart_num.setVisibility(View.INVISIBLE);
            } else {
                if (data.get("cart_num").length() == 0 || data.get("cart_num").equals("0")) {
                    tv_cart_num.setVisibility(View.INVISIBLE);
                } else {
                    tv_cart_num.setVisibility(View.VISIBLE);
                }
                tv_cart_num.setText(data.get("cart_num"));
            }
            // A first page replaces new_list, and since both adapters read the field each time,
            // they see the new object. Any later page is appended, so two pages of 10 give 20
            // rows.
            if(p==1){
                new_list = JsonUtils.parseJSONArrayToMapList(data.get("new_list"));
            }else{
                new_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("new_list")));
            }
        } else {
            showToast(message);
        }
        // Runs whatever the code was: the base class handles the reply, ptrsv ends its refresh or
        // load-more state, and both adapters are notified even if one is hidden or not yet
        // attached.
        super.onHttpSucceed(response, result);
        ptrsv.onCompletedSucceed();
        newGoodAddAdapter.notifyDataSetChanged();
        newGoodGridAddAdapter.notifyDataSetChanged();
    }

    /**
     * List-row adapter. getItem gives null and getItemId gives 0 for every row, so row data is
     * reached only through new_list by position, as in getView.
     */
    private class NewGoodAddAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(new_list);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflation and injection happen only for a new row. Recycled rows get their holder
            // back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewGoodAddAty.this).inflate(R.layout.item_new_good_add, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The click listeners are rebound on every call, so each one captures this position's
            // map and never that of an item the recycled row showed earlier.
            final Map<String, String> map = new_list.get(position);
            Picasso.with(NewGoodAddAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(viewHolder.imgv_left);
            viewHolder.tv_good_name.setText(map.get("goods_name"));
            // Adds the ¥ sign in front of the price. A missing key prints as "null" through string
            // concatenation.
            viewHolder.tv_now_price.setText("\u00A5" + map.get("goods_price"));
            // For example, sale "5" and comment_num "0" give 销量：5笔 | 评价：0条.
            viewHolder.tv_sale_num.setText("销量：" + map.get("sale") + "笔 | 评价：" + map.get("comment_num") + "条");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle back = new Bundle();
                    back.putString("goods_id", map.get("goods_id"));
                    startActivity(NormalGoodDetailAty.class, back);
                }
            });
            // The add-to-cart button opens the detail page for the same goods_id, just as tapping
            // the row does.
            viewHolder.fbtn_add_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle back = new Bundle();
                    back.putString("goods_id", map.get("goods_id"));
                    startActivity(NormalGoodDetailAty.class, back);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.tv_sale_num)
            private TextView tv_sale_num;
            @ViewInject(R.id.fbtn_add_cart)
            private FButton fbtn_add_cart;
        }
    }

    /**
     * Grid-cell adapter over the same new_list, with the same holder pattern. Only the cell as a
     * whole responds to taps.
     */
    private class NewGoodGridAddAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(new_list);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(NewGoodAddAty.this).inflate(R.layout.item_new_good_add_grid, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Looked up fresh on each bind, so the cell listener below opens the item now in this
            // position.
            final Map<String, String> map = new_list.get(position);
            Picasso.with(NewGoodAddAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(viewHolder.imgv_ico);
            viewHolder.tv_name.setText(map.get("goods_name"));
            viewHolder.tv_price.setText("\u00A5" + map.get("goods_price"));
            // Same format as the list rows, for example 销量：5笔 | 评价：0条.
            viewHolder.tv_comment_sale.setText("销量：" + map.get("sale") + "笔 | 评价：" + map.get("comment_num") + "条");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle back = new Bundle();
                    back.putString("goods_id", map.get("goods_id"));
                    startActivity(NormalGoodDetailAty.class, back);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
            @ViewInject(R.id.imgv_cart)
            private ImageView imgv_cart;
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
            @ViewInject(R.id.tv_comment_sale)
            private TextView tv_comment_sale;
        }
    }
}
