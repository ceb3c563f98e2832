/*
 * Shows a paged ranking of goods under a banner image, fed by Index.topGoodsList replies. The page
 * counter p drives each request: pull-to-refresh asks for page 1, and load-more asks for the next
 * page. Each successful reply updates the banner and its jump target. It then replaces the item
 * list for page 1 or appends to it for later pages, and the adapter reads that shared list on
 * every call. Tapping a row opens the goods detail screen with that row's goods_id, and tapping
 * the banner does the same with the reply's goods_id when its jump type is "1".
 */
package com.ixvonor.nightcolorhouse.index;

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
import com.android.widget.MeasureListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopRankGoodAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;

    @ViewInject(R.id.imgv_top)
    private ImageView imgv_top;

    @ViewInject(R.id.mlv_good)
    private MeasureListView mlv_good;

    /**
     * Rows of the current ranking, each a map with goods_logo, goods_name, goods_price, sale,
     * comment_num and goods_id; the whole list is swapped on page 1 and extended on later pages,
     * and the adapter always reads this field, so swapping the reference is enough.
     */
    private List<Map<String, String>> new_list = new ArrayList<>();

    private Index index;

    /**
     * Page number sent with every request, starting at 1; refresh resets it and load-more raises
     * it before calling the server.
     */
    private int p = 1;

    /**
     * Taken from the latest successful reply; the banner only navigates when it equals "1".
     */
    private String jump_type;

    /**
     * Goods the banner opens, read from the same reply as jump_type.
     */
    private String goods_id;

    private TopRankGoodAddAdapter topRankGoodAddAdapter;

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_top_rank_good;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        // 布局
        topRankGoodAddAdapter = new TopRankGoodAddAdapter();
        mlv_good.setAdapter(topRankGoodAddAdapter);
        // 请求
        index = new Index();
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting p before the call makes onHttpSucceed replace the list instead of
                // appending to it.
                p = 1;
                index.topGoodsList(getUserInfo().get("m_id"), "" + p, TopRankGoodAty.this);
            }
        });
        ptrsv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // p is raised before the request, so the reply counts as a later page and is
                // appended; after page 1, for example, this asks for "2".
                p++;
                index.topGoodsList(getUserInfo().get("m_id"), "" + p, TopRankGoodAty.this);
            }
        });
    }

    @OnClick({R.id.imgv_back, R.id.imgv_top})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back: // 返回键
                finish();
                break;
            // Before the first successful reply jump_type is null, and any value other than "1"
            // leaves the tap with no effect.
            case R.id.imgv_top:
                // jump_type 跳转类型 1跳转商品
                if ("1".equals(jump_type)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goods_id", goods_id);
                    startActivity(NormalGoodDetailAty.class, bundle);
                }
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        // Requests whatever page p holds, which is 1 unless refresh or load-more has changed it.
        index.topGoodsList(getUserInfo().get("m_id"), "" + p, TopRankGoodAty.this);
    }

    /**
     * 请求回调
     *
     * @param response
     * @param responseJson
     */
    @Override
    public void onHttpSucceed(Response response, String responseJson) {
        Map<String, String> responseMap = JsonUtils.parseJSONObjectToMap(responseJson);
        String code = responseMap.get("code");
        String message = responseMap.get("message");
        // Only code "200" touches the banner and the list; any other code shows the server
        // message, while the redraw and indicator completion below still run.
        if (code.equals("200")) {
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(responseMap.get("data"));
            jump_type = map.get("jump_type");
            goods_id = map.get("goods_id");
            Picasso.with(this).load(map.get("advert_pic")).error(R.drawable.ic_default_width).into(imgv_top);
            // The branch follows p at reply time: page 1 swaps in the parsed list, any later page
            // adds its rows to the end.
            if (p == 1) {
                new_list = JsonUtils.parseJSONArrayToMapList(map.get("new_list"));
            } else {
                new_list.addAll(JsonUtils.parseJSONArrayToMapList(map.get("new_list")));
            }

        } else {
            showToast(message);
        }
        super.onHttpSucceed(response, responseJson);
        // Runs after both branches, so the list view redraws from new_list whichever path was
        // taken.
        topRankGoodAddAdapter.notifyDataSetChanged();
        ptrsv.onCompletedSucceed();
    }

    // 适配器
    private class TopRankGoodAddAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The list is empty before the first reply, so the count starts at 0.
            return ListUtils.getSize(new_list);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: a view is inflated and its holder injected only when none is
            // passed in, otherwise the holder kept in the tag is reused.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(TopRankGoodAty.this).inflate(R.layout.item_top_rank_good, viewGroup, false);
                ViewUtils.inject(viewHolder, view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            final Map<String, String> map = new_list.get(i);
            Picasso.with(TopRankGoodAty.this).load(map.get("goods_logo")).error(R.drawable.ic_default).into(viewHolder.imgv_left);
            viewHolder.tv_good_name.setText(map.get("goods_name"));
            // With goods_price "59.00" the row shows "¥59.00".
            viewHolder.tv_now_price.setText("¥" + map.get("goods_price"));
            // With sale "12" and comment_num "3" this reads "销量：12笔 | 评价3条".
            viewHolder.tv_sale_num.setText("销量：" + map.get("sale") + "笔 | 评价" + map.get("comment_num") + "条");
            // The listener is set again on every bind, so a recycled row opens the goods it now
            // shows, not the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goods_id", map.get("goods_id"));
                    startActivity(NormalGoodDetailAty.class, bundle);
                }
            });
            return view;
        }

        private class ViewHolder {
            // 左图
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;

            // 推荐
            @ViewInject(R.id.tv_recommend)
            private TextView tv_recommend;

            // 商品名字
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;

            // 销量
            @ViewInject(R.id.tv_sale_num)
            private TextView tv_sale_num;

            // 现价
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
        }
    }

}
