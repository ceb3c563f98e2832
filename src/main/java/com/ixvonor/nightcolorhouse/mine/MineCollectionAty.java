/*
 * Shows the signed-in member's saved goods as a paged list with pull-to-refresh, load-more and a
 * swipe-out delete button on each row. Every list request goes through member.collectList with the
 * member id from getUserInfo and the current page, and every reply lands in onHttpSucceed, which
 * tells list replies from delete replies by the request URL. The shared page field is raised
 * before a load-more request and lowered again when that page comes back empty or fails. goodsList
 * is the one list the adapter draws, and both row taps and deletes look up goods by row position
 * in it. A successful delete reloads page 1 instead of removing the row locally.
 */
package com.ixvonor.nightcolorhouse.mine;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.android.utils.ScreenUtils;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.android.widget.swipemenulistview.SwipeMenu;
import com.android.widget.swipemenulistview.SwipeMenuCreator;
import com.android.widget.swipemenulistview.SwipeMenuItem;
import com.android.widget.swipemenulistview.SwipeMenuListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.NoDoubleClickUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MineCollectionAty extends BaseAty implements AdapterView.OnItemClickListener, PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener {

    @ViewInject(R.id.smlv_goods) private SwipeMenuListView smlv_goods;
    @ViewInject(R.id.ptr_sv) private PtrScrollView ptr_sv;
    @ViewInject(R.id.tv_empty) private TextView tv_empty;
    @ViewInject(R.id.linlay_title_copy) private LinearLayout linlay_title_copy;


    private MineCollectionAdapter mineCollectionAdapter;
    /**
     * Rows drawn by the adapter and indexed by position for taps and deletes; a page-1 reply
     * replaces its contents, later pages append to it.
     */
    List<Map<String, String>> goodsList = new ArrayList<>();


    private Member member;
    /**
     * Page number of the last list request, starting at 1. For example, with page at 2 a load-more
     * sends 3; if page 3 comes back empty or with an error code, page drops back to 2, so the next
     * load-more asks for page 3 again.
     */
    private int page;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_mine_collection;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarFontColor(this, false);
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title_copy);

        // With no rows, the list view shows tv_empty in place of the list.
        smlv_goods.setEmptyView(tv_empty);
        member = new Member();
        mineCollectionAdapter = new MineCollectionAdapter();
        smlv_goods.setAdapter(mineCollectionAdapter);
        smlv_goods.setOnItemClickListener(this);
        // Each swipe menu gets exactly one item, a red "删除" button 80dp wide, so it is always menu
        // index 0, which is the case the click listener below handles.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_red)));

                deleteItem.setWidth(ScreenUtils.dpToPx(80));

                deleteItem.setTitleSize(18);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.color_white));
                menu.addMenuItem(deleteItem);
            }
        };
        smlv_goods.setMenuCreator(creator);
        smlv_goods.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position is the row in goodsList and index is the button inside the swipe menu;
                // only index 0 exists.
                switch (index) {
                    case 0:
                        showLoadingDialog(LoadingMode.DIALOG);
                        // Sends the member id and the row's goods_id; the row stays in goodsList
                        // until the page-1 reload that follows a successful reply.
                        member.deleteCollect(getUserInfo().get("m_id"), goodsList.get(position).get("goods_id"), MineCollectionAty.this);
                        break;
                }
                return false;
            }
        });

        ptr_sv.setOnRefreshListener(this);
        ptr_sv.setOnLoadMoreListener(this);

    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // First load of the screen: page resets to 1 and the content loading state is shown until
        // the reply arrives.
        showLoadingDialog(LoadingMode.CONTENT);
        page = 1;
        member.collectList(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen opens only when NoDoubleClickUtils reports the tap is not a double
        // click.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", goodsList.get(position).get("goods_id"));
            startActivity(NormalGoodDetailAty.class, bundle);
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Both collectList and deleteCollect reply to this same callback, so the URL decides which
        // branch runs.
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);

        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            if (url.contains("Member/collectList")) {
                ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(json.get("data"));

                // Page 1 clears the list before adding, so a refresh or post-delete reload
                // replaces everything. A later page that returns no rows lowers page and shows
                // "暂无更多数据"; adding the empty list then changes nothing.
                if (page == 1) {
                    goodsList.clear();
                } else {
                    if (ListUtils.getSize(dataList) <= 0) {
                        page--;
                        showToast("暂无更多数据");
                    }
                }
                goodsList.addAll(dataList);
                mineCollectionAdapter.notifyDataSetChanged();
            } else if (url.contains("Member/deleteCollect")) {
                // After a delete succeeds, shows the server message and reloads from page 1 so the
                // removed goods disappear.
                showToast(message);
                showLoadingDialog(LoadingMode.DIALOG);
                page = 1;
                member.collectList(getUserInfo().get("m_id"), String.valueOf(page), this);
            }
        } else {
            showToast(message);
            // Only list requests roll page back on an error code; page 1 is never lowered, so page
            // stays at least 1.
            if (url.contains("Member/collectList")) {
                if (page > 1)
                    page--;
            }
        }
        // Runs after every reply that reaches this method, success or error code, for both request
        // kinds.
        ptr_sv.onCompletedSucceed();
    }

    @Override
    public void onRefresh(PtrLayout ptrLayout) {
        page = 1;
        member.collectList(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    @Override
    public void onLoadMore(PtrLayout ptrLayout) {
        // page rises before the request; onHttpSucceed lowers it again if this page is empty or
        // fails.
        page++;
        member.collectList(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    /**
     * Reads goodsList directly, so notifyDataSetChanged must follow each change to that list;
     * every row reports item id 0.
     */
    private class MineCollectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(goodsList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row inflates item_screen_goods, injects its views into a Holder and stores it
            // as the tag; recycled rows reuse that Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_screen_goods, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Map<String, String> data = getItem(position);
            // The logo is loaded only when goods_logo is non-empty, with ic_default shown if
            // Picasso fails to load it.
            if (data.get("goods_logo").length() > 0)
                Picasso.with(MineCollectionAty.this).load(data.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
            holder.tv_good_name.setText(data.get("goods_name"));
            holder.tv_now_price.setText("¥" + data.get("goods_price"));
            // Builds one line from sale and comment_num, e.g. sale "12" and comment_num "3" give
            // "销量：12笔 | 评价3条".
            holder.tv_sale_num.setText("销量：" + data.get("sale") + "笔 | 评价" + data.get("comment_num") + "条");
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.imgv_left) private ImageView imgv_left;
            @ViewInject(R.id.tv_good_name) private TextView tv_good_name;
            @ViewInject(R.id.tv_now_price) private TextView tv_now_price;
            @ViewInject(R.id.tv_sale_num) private TextView tv_sale_num;
        }
    }
}
