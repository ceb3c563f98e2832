/*
 * Shows a paged list of group-buy offers with prices, a sold-stock progress bar and a countdown,
 * and opens an offer's detail screen, keyed by g_b_id, from a row tap or the buy button.
 * onHttpRequest loads the current page, refresh resets p to 1 and load-more increments it, and
 * onHttpSucceed replaces or appends to data before the adapter redraws from it. A row tap is
 * ignored for status "1", and the buy button is enabled only for status "0".
 */
package com.ixvonor.nightcolorhouse.index;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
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
import com.ixvonor.nightcolorhouse.good.GroupBuyGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.GroupBuy;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupBuyBoyGirlAty extends BaseAty implements LinearListView.OnItemClickListener {

    private int p = 1;
    private GroupBuy groupBuy;

    /**
     * Starts as an empty list, so the adapter counts zero rows before the first reply; page 1 then
     * swaps in a new list object.
     */
    private List<Map<String,String>> data = new ArrayList<>();//网络请求回来的数据

    @ViewInject(R.id.ptr_sv)
    private PtrScrollView ptr_sv;

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.mlv_good)
    private LinearListView mlv_good;

    private GroupBuyAddAdapter groupBuyAddAdapter;

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_group_buy_boy_girl;
    }

    @Override
    protected void initialize() {
        hideTitleBar();

        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resets paging so onHttpSucceed replaces the list.
                p = 1;
                groupBuy.groupBuyList(p+"", GroupBuyBoyGirlAty.this);
            }
        });

        ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // Advanced before sending, so the reply is appended after earlier pages.
                p++;
                groupBuy.groupBuyList(p+"", GroupBuyBoyGirlAty.this);
            }
        });

        // The listeners above read groupBuy only when they fire, so it need only be set before the
        // first refresh, load-more or onHttpRequest.
        groupBuy = new GroupBuy();

        groupBuyAddAdapter = new GroupBuyAddAdapter();
        mlv_good.setAdapter(groupBuyAddAdapter);
        mlv_good.setOnItemClickListener(this);

    }

    @OnClick({ R.id.imgv_back })
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        groupBuy.groupBuyList(p+"", GroupBuyBoyGirlAty.this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response,result);

        // A reply with code "200" updates data from its data array; any other code shows message
        // as a toast and leaves data as it is.
        Map<String,String> resultMap = JsonUtils.parseJSONObjectToMap(result);
        String code = resultMap.get("code");
        String message = resultMap.get("message");

        if (code.equals("200")) {
            // For example, after pages 1 and 2 of ten items each, a refresh sets p to 1 and data
            // becomes the fresh ten; a further load-more brings it back to twenty.
            if (p == 1) {
                data = JsonUtils.parseJSONArrayToMapList(resultMap.get("data"));
            } else {
                data.addAll(JsonUtils.parseJSONArrayToMapList(resultMap.get("data")));
            }
            groupBuyAddAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
        }
        // Called on both branches, so the pull indicator stops after any successful HTTP reply,
        // whatever its code.
        ptr_sv.onCompletedSucceed();
    }

    @Override
    public void onItemClick(LinearListView linearListView, View view, int position, long l) {
        Log.i("RRL", "position:" + position);

        Map<String,String> dataItem = data.get(position);
        // Per the note, 0 is running, 1 not started and 2 ended; only not-started offers are
        // skipped on tap, so ended ones still open the detail screen.
        String status = dataItem.get("status");//0进行中、1未开始、2已结束
        if(!status.equals("1")){
            Bundle bundle = new Bundle();
            bundle.putString("g_b_id", data.get(position).get("g_b_id"));
            startActivity(GroupBuyGoodDetailAty.class, bundle);
        }

    }

    private class GroupBuyAddAdapter extends BaseAdapter {

        private class ViewHolder {

            @ViewInject(R.id.tv_name)
            private TextView tv_name;

            @ViewInject(R.id.tv_group_price)
            private TextView tv_group_price;

            @ViewInject(R.id.tv_old_price)
            private TextView tv_old_price;

            @ViewInject(R.id.tv_time)
            private TextView tv_time;

            @ViewInject(R.id.progressbar)
            private ProgressBar progressbar;

            @ViewInject(R.id.tv_count)
            private TextView tv_count;

            @ViewInject(R.id.linlay_item)
            private LinearLayout linlay_item;

            @ViewInject(R.id.fbtn_buy)
            private FButton fbtn_buy;

            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;

            @ViewInject(R.id.iv_out)
            private ImageView iv_out;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(data);
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId return placeholders; rows are looked up in data by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // Inflating and injecting happen only for a new row; a recycled row brings its
            // ViewHolder in its tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(GroupBuyBoyGirlAty.this).inflate(
                        R.layout.item_group_buy_boy_girl, viewGroup, false);
                ViewUtils.inject(viewHolder, view);// 注入view和事件
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Map<String,String> dataItem = data.get(position);
            // setFlags replaces the paint's flags with strike-through alone, crossing out the
            // original price.
            viewHolder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

            Picasso.with(GroupBuyBoyGirlAty.this).load(dataItem.get("goods_logo")).error(R.drawable.ic_default_width).into(viewHolder.imgv_ico);
            viewHolder.tv_name.setText(dataItem.get("goods_name"));
            // Prices are shown as received, with a yuan sign in front.
            viewHolder.tv_group_price.setText("¥"+dataItem.get("act_price"));
            viewHolder.tv_old_price.setText("¥"+dataItem.get("original_price"));
            viewHolder.tv_count.setText("剩余件数：" + dataItem.get("last_num") + "件");
            String total_num = dataItem.get("act_num");
            String last_num = dataItem.get("last_num");
            // pro is the number sold. Example: act_num 50 and last_num 20 give pro 30 and progress
            // 30*100/50 = 60; integer division truncates, so 1 sold of 3 shows 33.
            int pro = Integer.parseInt(total_num) - Integer.parseInt(last_num);
            if(pro!=0)
                viewHolder.progressbar.setProgress((pro*100)/Integer.parseInt(total_num));

            //0进行中，可购买
            if(dataItem.get("status").equals("0")){
                viewHolder.iv_out.setVisibility(View.GONE);
                viewHolder.fbtn_buy.setEnabled(true);
                viewHolder.fbtn_buy.setButtonColor(Color.parseColor("#FB0B0B"));
                DateUtils.showTimeDownByTime(dataItem.get("start_time"),dataItem.get("end_time"),viewHolder.tv_time);
            }else{
                viewHolder.iv_out.setVisibility(View.GONE);
                viewHolder.fbtn_buy.setEnabled(false);
                viewHolder.fbtn_buy.setButtonColor(Color.parseColor("#999999"));
                DateUtils.showTimeDownByTime(dataItem.get("start_time"),dataItem.get("end_time"),viewHolder.tv_time);
            }

            // Sold-out overrides the status branch: the sold-out image is shown and the bar is set
            // to 100 whatever percentage was computed above.
            if(last_num.equals("0")){
                viewHolder.iv_out.setVisibility(View.VISIBLE);
                viewHolder.progressbar.setProgress(100);
            }else{
                viewHolder.iv_out.setVisibility(View.GONE);
            }

            //立即购买
            viewHolder.fbtn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Reattached on every bind, so a recycled row's button opens the g_b_id at its
                    // current position.
                    bundle.putString("g_b_id", data.get(position).get("g_b_id"));
                    startActivity(GroupBuyGoodDetailAty.class, bundle);
                }
            });
            return view;
        }
    }

}
