/*
 * Lists today's promoted goods with a countdown and a cart-count badge, paged by pull-to-refresh
 * and load-more. The page number p is shared state: onHttpRequest sends the current p, refresh
 * resets it to 1, and load-more increments it before sending. onHttpSucceed replaces promote_list
 * when p is 1 and appends to it otherwise, then redraws the list and ends the refresh state. Each
 * reply also sets the cart badge and passes the promotion start and end times to DateUtils, which
 * fills the hour, minute and second views. Tapping a row or its add-cart button opens
 * NormalGoodDetailAty for that goods_id, and the cart icon opens CartAty, or LoginAty when the
 * user is not logged in.
 */
package com.ixvonor.nightcolorhouse.index;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.FButton;
import com.android.widget.listview.LinearListView;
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
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 今日必抢
 */
public class TodayHotBugAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.tv_hour)
    private TextView tv_hour;
    @ViewInject(R.id.tv_minutes)
    private TextView tv_minutes;
    @ViewInject(R.id.tv_second)
    private TextView tv_second;
    @ViewInject(R.id.tv_cart_num)
    private TextView tv_cart_num;

    @ViewInject(R.id.mlv_good)
    private LinearListView mlv_good;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;

    private TodayHotBuyAdapter todayHotBuyAdapter;
    private Index index;

    /**
     * Starts as an empty list so the adapter has a list before the first reply, and page 1 replies
     * replace it.
     */
    private List<Map<String, String>> promote_list = new ArrayList<>();
    /**
     * One-based page number, sent to the server as a string and checked in onHttpSucceed to choose
     * between replacing and appending.
     */
    private int p = 1;


    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_today_hot_buy;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        // The pull-to-refresh scroll view starts scrolled to the top.
        ptrsv.getScrollView().smoothScrollTo(0, 0);
        todayHotBuyAdapter = new TodayHotBuyAdapter();
        mlv_good.setAdapter(todayHotBuyAdapter);

        mlv_good.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int i, long l) {
                // Row i corresponds to promote_list.get(i), the same index getItem uses.
                Map<String, String> map = promote_list.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", map.get("goods_id"));
                startActivity(NormalGoodDetailAty.class, bundle);
            }
        });

        index = new Index();

        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting to 1 makes the reply replace the list instead of adding to it.
                p = 1;
                // The user's "m_id" from getUserInfo goes with every page request.
                index.promoteList(getUserInfo().get("m_id"), p + "", TodayHotBugAty.this);
            }
        });

        ptrsv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // The page is advanced before the request, so its reply is seen with p above 1 and
                // is appended.
                p++;
                index.promoteList(getUserInfo().get("m_id"), p + "", TodayHotBugAty.this);
            }
        });
    }

    @OnClick({R.id.imgv_back, R.id.framlay_cart})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;

            case R.id.framlay_cart://购物车
                // A user who is not logged in is sent to LoginAty, and the cart does not open.
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("isShowTitle", "0");
                startActivity(CartAty.class, bundle);
                break;
        }
    }


    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        index.promoteList(getUserInfo().get("m_id"), p + "", this);
    }


    @Override
    public void onHttpSucceed(Response response, String result) {
        // Parsing happens before super.onHttpSucceed, and the adapter and refresh state are
        // updated after it, on success and on failure alike.
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        final String code = map.get("code");
        String message = map.get("message");
        if (code.equals("200")) {

            Map<String, String> dataMap = JsonUtils.parseJSONObjectToMap(map.get("data"));
            // With no "cart_num" key the badge is hidden and keeps its old text; for example "3"
            // shows a visible badge reading 3, while "0" sets the text but hides the badge.
            if (dataMap.get("cart_num") == null) {
                tv_cart_num.setVisibility(View.INVISIBLE);
            } else {
                // An empty or "0" count hides the badge but the text is still set; a nonzero count
                // shows it.
                if (dataMap.get("cart_num").length() == 0 || dataMap.get("cart_num").equals("0")) {
                    tv_cart_num.setVisibility(View.INVISIBLE);
                } else {
                    tv_cart_num.setVisibility(View.VISIBLE);
                }
                tv_cart_num.setText(dataMap.get("cart_num"));
            }

            String promote_start_time = dataMap.get("promote_start_time");
            String promote_end_time = dataMap.get("promote_end_time");
            // The raw time strings go to DateUtils, which writes the countdown into the three text
            // views.
            DateUtils.showSecondKillTime(promote_start_time, promote_end_time, tv_hour, tv_minutes, tv_second);


            // For example, a refresh sets p to 1 and replaces the list; a later load-more raises p
            // to 2 and appends that page's rows to it.
            if (p == 1) {
                promote_list = JsonUtils.parseJSONArrayToMapList(dataMap.get("promote_list"));
            } else {
                promote_list.addAll(JsonUtils.parseJSONArrayToMapList(dataMap.get("promote_list")));
            }

        }else {
            showToast(message);
        }
        super.onHttpSucceed(response, result);

        // Notified after both branches, so the list redraws even when the reply code is not "200".
        todayHotBuyAdapter.notifyDataSetChanged();
        ptrsv.onCompletedSucceed();
    }


    private class TodayHotBuyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(promote_list);
        }

        @Override
        public Map<String, String> getItem(int i) {
            return promote_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(TodayHotBugAty.this).inflate(R.layout.item_hot_buy_good, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final Map<String, String> map = getItem(i);
            // Picasso loads the logo into the left image and shows ic_default if loading fails.
            Picasso.with(TodayHotBugAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
            holder.tv_good_name.setText(map.get("goods_name"));
            holder.tv_old_price.setText("¥" + map.get("goods_price"));
            holder.tv_now_price.setText("¥" + map.get("promote_price"));
            // setFlags replaces all of the paint's flags with strike-through alone, and it is
            // applied on every bind.
            holder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // The sold-out mark is hidden on every bind, including recycled views.
            holder.imgv_sale_out.setVisibility(View.INVISIBLE);

            holder.fbtn_add_cart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The add-cart button opens the detail screen, not the cart, and passes the
                    // row's goods_id and goods_price.
                    bundle.putString("goods_id", map.get("goods_id"));
                    bundle.putString("goods_price", map.get("goods_price"));
                    startActivity(NormalGoodDetailAty.class, bundle);
                }
            });
            return view;
        }


        private class ViewHolder {
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;
            @ViewInject(R.id.imgv_sale_out)
            private ImageView imgv_sale_out;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.progressbar)
            private ProgressBar progressbar;
            @ViewInject(R.id.tv_sale_num)
            private TextView tv_sale_num;
            @ViewInject(R.id.tv_old_price)
            private TextView tv_old_price;
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.fbtn_add_cart)
            private FButton fbtn_add_cart;
        }
    }


}
