/*
 * Shows the goods returned by Index.hotGoodsList as a list or a grid, with pull-to-refresh and
 * load-more paging. onHttpRequest sends the first request for page p, and the refresh and
 * load-more listeners reset or advance p before requesting again. onHttpSucceed reads the reply:
 * it stores the banner target, updates the cart badge, and replaces or extends hot_list depending
 * on whether p is 1. Both adapters read hot_list directly and both are notified after every reply,
 * so whichever view is showing stays current. The checkbox switches between the two views, and the
 * banner, rows and cart icon open the detail, cart or login screens.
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
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HotSaleAty extends BaseAty {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    /**
     * True while the list view is shown. It starts true because initialize attaches only the list
     * adapter; the grid gets its adapter on the first switch.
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
     * Shared by both adapters, so a single fetch fills both layouts. It stays empty until the first
     * successful page arrives; ListUtils.getSize then gives the count.
     */
    private List<Map<String, String>> hot_list = new ArrayList<>();
    @ViewInject(R.id.imgv_top)
    private ImageView imgv_top;
    /**
     * Banner target from the latest successful reply. Before any reply both are null, so tapping
     * the banner does nothing.
     */
    private String jump_type, goods_id;
    /**
     * Page number sent with each request, starting at 1. Refresh sets it back to 1 and load-more
     * increments it before requesting, and onHttpSucceed uses p == 1 to choose between replacing
     * and appending.
     */
    private int p = 1;
    private NewGoodAddAdapter newGoodAddAdapter;
    private NewGoodGridAddAdapter newGoodGridAddAdapter;
    @ViewInject(R.id.imgv_title)
    private ImageView imgv_title;
    @ViewInject(R.id.tv_cart_num)
    private TextView tv_cart_num;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    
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
        imgv_title.setImageResource(R.drawable.ic_hot_sale);
        // Only the list adapter is attached here, matching isList = true; the grid adapter is
        // created now but attached to mgv_good only when the user first switches to the grid.
        newGoodAddAdapter = new NewGoodAddAdapter();
        mlv_good.setAdapter(newGoodAddAdapter);
        newGoodGridAddAdapter = new NewGoodGridAddAdapter();
        index = new Index();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ptrsv is only assigned by injection, and it is used right after super.onCreate returns,
        // so it must already be injected by then.
        ptrsv.getScrollView().smoothScrollTo(0, 20);
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Restarting at page 1 makes the reply replace hot_list instead of being appended.
                // For example, after pages 1 and 2 of 10 items the list holds 20, and a refresh
                // leaves only the 10 items of the new first page.
                p=1;
                index.hotGoodsList(getUserInfo().get("m_id"),p+"", HotSaleAty.this);
            }
        });
        ptrsv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // p is advanced before the call, so the reply for page 2, 3 and so on is appended
                // to hot_list in onHttpSucceed.
                p++;
                index.hotGoodsList(getUserInfo().get("m_id"),p+"", HotSaleAty.this);
            }
        });
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        // The first load uses the current p, which is 1 unless a paging listener has already moved
        // it.
        index.hotGoodsList(getUserInfo().get("m_id"),p+"", this);
    }

    @OnClick({R.id.imgv_back, R.id.framlay_cart, R.id.ckbox_switch, R.id.imgv_top})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;

            case R.id.framlay_cart:
                // Without login, the cart icon opens the login screen with no extras; otherwise
                // the cart screen opens with isShowTitle set to "0".
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                } else {
                    Bundle back = new Bundle();
                    back.putString("isShowTitle", "0");
                    startActivity(CartAty.class, back);
                }
                break;
            case R.id.ckbox_switch:
                // isList is flipped first and the checkbox is then set to match it, so after each
                // tap checked means list mode. Setting the adapter again on every switch makes the
                // newly shown view rebind from the current hot_list.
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
                // Putting the constant first keeps a null jump_type from throwing; any value other
                // than "1" makes the banner tap do nothing.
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
        // The reply is a JSON object whose code, message and data fields are read as strings, and
        // data is then parsed again as its own JSON object.
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(map.get("data"));
            jump_type = data.get("jump_type");
            goods_id = data.get("goods_id");
            ImageLoader.show(this,data.get("advert_pic"),imgv_top,R.drawable.ic_default_width);
            // With no cart_num, the badge is hidden. An empty string or "0" also hides it, but the
            // text is still set; any other count shows it.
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
            // p == 1 means a first load or a refresh, so the parsed page becomes the new hot_list.
            // The adapters read the field on every call rather than holding a reference, so they
            // pick up the new list. Later pages are appended to the existing one.
            if(p==1){
                hot_list = JsonUtils.parseJSONArrayToMapList(data.get("hot_list"));
            }else{
                hot_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("hot_list")));
            }
        } else {
            showToast(message);
        }
        // These steps run for success and error codes alike: the base class gets the reply, the
        // refresh or load-more indicator is finished, and both adapters are notified, including
        // the hidden or not yet attached one.
        super.onHttpSucceed(response, result);
        ptrsv.onCompletedSucceed();
        newGoodAddAdapter.notifyDataSetChanged();
        newGoodGridAddAdapter.notifyDataSetChanged();
    }

    /**
     * Row adapter for the list layout. getItem returns null and getItemId returns 0 for every row,
     * so code that needs a row's data must read hot_list by position, as getView does.
     */
    private class NewGoodAddAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(hot_list);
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
            // A row is inflated and its fields are injected only once. The holder is then kept in
            // the view's tag, so recycled rows skip both inflation and lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(HotSaleAty.this).inflate(R.layout.item_new_good_add, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The listeners below are set on every bind, not only on inflation, so a recycled row
            // opens the goods_id of its current position rather than that of the item it showed
            // before.
            final Map<String, String> map = hot_list.get(position);
            Picasso.with(HotSaleAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(viewHolder.imgv_left);
            viewHolder.tv_good_name.setText(map.get("goods_name"));
            // The price gets the ¥ sign in front. A missing key shows as "null", because string
            // concatenation turns a null value into that text.
            viewHolder.tv_now_price.setText("\u00A5" + map.get("goods_price"));
            // For example, sale "12" and comment_num "3" give 销量：12笔 | 评价：3条.
            viewHolder.tv_sale_num.setText("销量：" + map.get("sale") + "笔 | 评价：" + map.get("comment_num") + "条");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle back = new Bundle();
                    back.putString("goods_id", map.get("goods_id"));
                    startActivity(NormalGoodDetailAty.class, back);
                }
            });
            // The add-to-cart button opens the same detail page as tapping the row, with the same
            // goods_id.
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
     * Grid adapter using the grid cell layout and the same hot_list and holder pattern as the list
     * adapter. Here only the cell itself has a click listener.
     */
    private class NewGoodGridAddAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(hot_list);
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
                convertView = LayoutInflater.from(HotSaleAty.this).inflate(R.layout.item_new_good_add_grid, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Read by position on each bind; the listener below captures this map, so a recycled
            // cell opens its current item.
            final Map<String, String> map = hot_list.get(position);
            Picasso.with(HotSaleAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(viewHolder.imgv_ico);
            viewHolder.tv_name.setText(map.get("goods_name"));
            viewHolder.tv_price.setText("\u00A5" + map.get("goods_price"));
            // Same label format as the list rows, for example 销量：12笔 | 评价：3条 for sale "12" and
            // comment_num "3".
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
