/*
 * Shows a paged list of auctions and opens an auction's detail screen, keyed by auc_id, from a row
 * tap or the row's join button. The current page is requested from onHttpRequest, pull-to-refresh
 * resets the page counter to 1 and load-more raises it, and every reply comes back to
 * onHttpSucceed on this activity. That handler replaces the shared data list for page 1 and
 * appends to it otherwise, then the adapter redraws from that same list, which item clicks also
 * index into.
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
import com.ixvonor.nightcolorhouse.good.AuctionDetailAty;
import com.ixvonor.nightcolorhouse.http.Auction;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.List;
import java.util.Map;

public class AuctionAty extends BaseAty implements LinearListView.OnItemClickListener {

    /**
     * Page number, sent as a string; onHttpSucceed reads it to choose between replacing and
     * appending, so it must be set before each request goes out.
     */
    private int p = 1;
    private Auction auction;

    /**
     * Null until the first successful reply; page 1 assigns a new list and later pages append to
     * it.
     */
    private List<Map<String,String>> data;//网络请求回来的数据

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
        return R.layout.aty_auction;
    }

    @Override
    protected void initialize() {
        // The title row comes from this layout's own linlay_title, and the status bar is made
        // translucent over it.
        hideTitleBar();

        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        groupBuyAddAdapter = new GroupBuyAddAdapter();
        mlv_good.setAdapter(groupBuyAddAdapter);
        mlv_good.setOnItemClickListener(this);

        // Every refresh, load-more and onHttpRequest call goes through auction, so it has to exist
        // before any of them runs.
        auction = new Auction();

        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting to 1 makes the reply replace data instead of being appended.
                p = 1;
                auction.auctionList(p+"", AuctionAty.this);
            }
        });

        ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // Raised before sending, so the reply sees p above 1 and is appended.
                p++;
                auction.auctionList(p+"", AuctionAty.this);
            }
        });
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
        auction.auctionList(p+"", AuctionAty.this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response,result);

        // The reply is read as a JSON object with code, message and a data array; only code "200"
        // counts as success, and anything else shows message as a toast.
        Map<String,String> resultMap = JsonUtils.parseJSONObjectToMap(result);
        String code = resultMap.get("code");
        String message = resultMap.get("message");

        if (code.equals("200")) {
            // Example: on first load or refresh p is 1 and data holds just that page; with p at 3,
            // page 3's items go after the ones already shown.
            if (p == 1) {
                data = JsonUtils.parseJSONArrayToMapList(resultMap.get("data"));
            } else {
                data.addAll(JsonUtils.parseJSONArrayToMapList(resultMap.get("data")));
            }
            groupBuyAddAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
        }
        // Runs on both branches, so the pull indicator stops whatever code came back.
        ptr_sv.onCompletedSucceed();
    }

    @Override
    public void onItemClick(LinearListView linearListView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        // position indexes data directly, so rows appear in the order the items were received.
        bundle.putString("auc_id",data.get(position).get("auc_id"));
        startActivity(AuctionDetailAty.class, bundle);
    }

    private class GroupBuyAddAdapter extends BaseAdapter {

        private class ViewHolder {

            @ViewInject(R.id.tv_name)
            private TextView tv_name;

            @ViewInject(R.id.tv_group_price)
            private TextView tv_group_price;

            @ViewInject(R.id.tv_old_price)
            private TextView tv_old_price;

            @ViewInject(R.id.tv_status)
            private TextView tv_status;

            @ViewInject(R.id.linlay_item)
            private LinearLayout linlay_item;

            @ViewInject(R.id.fbtn_join)
            private FButton fbtn_join;

            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(data);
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in its tag, so inflating and injecting happen
            // only for new rows.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(AuctionAty.this).inflate(
                        R.layout.item_auction, viewGroup, false);
                ViewUtils.inject(viewHolder, view);// 注入view和事件
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            Map<String,String> dataItem = data.get(position);
            Picasso.with(AuctionAty.this).load(dataItem.get("goods_logo")).error(R.drawable.ic_default_width).into(viewHolder.imgv_ico);
            viewHolder.tv_name.setText(dataItem.get("goods_name"));
            viewHolder.tv_group_price.setText(dataItem.get("start_price"));
            viewHolder.tv_old_price.setText(dataItem.get("original_price"));
            // setFlags replaces the paint's flags with strike-through alone, crossing out the
            // original price.
            viewHolder.tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

            String status = dataItem.get("status");//竞拍状态，1进行中
            // Only "1" reads as in progress; any other value is shown as ended.
            viewHolder.tv_status.setText(status.equals("1")?"活动状态：该拍卖活动正在进行中~":"活动状态：该拍卖活动已结束~");

            //参与拍卖
            viewHolder.fbtn_join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Reattached on every bind, so a recycled row's button opens the auction at
                    // its current position.
                    bundle.putString("auc_id",data.get(position).get("auc_id"));
                    startActivity(AuctionDetailAty.class, bundle);
                }
            });
            return view;
        }
    }
}
