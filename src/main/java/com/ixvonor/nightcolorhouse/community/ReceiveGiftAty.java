/*
 * Shows, page by page, the gifts received by the member whose id arrives in the "m_id" extra. The
 * page number p is shared by the first load, pull-to-refresh and load-more, and each of them calls
 * Member.myGift with it. onHttpSucceed replaces data for page 1 and appends later pages, then
 * GiftAdapter draws one row per gift with its image, name, sender and coin value.
 */
package com.ixvonor.nightcolorhouse.community;

import android.util.Log;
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
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiveGiftAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.ptr_lv)
    private PtrListView ptr_lv;

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private GiftAdapter giftAdapter;

    /**
     * Taken from the intent rather than from the logged-in user, so the screen can show another
     * member's gifts.
     */
    private String m_id;

    /**
     * Starts as an empty list so the adapter has a count before the first reply; a page-1 reply
     * replaces it entirely.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    private Member member;

    /**
     * One-based page number. A refresh resets it to 1, and load-more increments it before the
     * request, so a refresh followed by two load-mores asks for pages 1, 2 and 3.
     */
    private int p = 1;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_receive_gift;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // 沉浸式状态栏
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        // 状态栏字体颜色
        StatusBarUtils.setStatusBarFontColor(this, true);

        m_id = getIntent().getStringExtra("m_id");
        Log.i("RRL", getClass().getSimpleName() + " initialize m_id:" + m_id);

        giftAdapter = new GiftAdapter();

        ptr_lv.setAdapter(giftAdapter);
        // tv_empty is shown in place of the list whenever the adapter count is 0.
        ptr_lv.setEmptyView(tv_empty);

        member = new Member();
        ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout view) {
                p = 1;
                member.myGift(m_id, p + "", ReceiveGiftAty.this);
            }
        });
        ptr_lv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout view) {
                p++;
                member.myGift(m_id, p + "", ReceiveGiftAty.this);
            }
        });
    }

    /**
     * Only imgv_back is handled below; unused_00be has no case, so a click on it does nothing.
     */
    @OnClick({R.id.imgv_back, R.id.unused_00be})
    public void onClick(View v) {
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
        // The first load uses the current p, which is 1 when the screen opens.
        member.myGift(m_id, p + "", ReceiveGiftAty.this);
    }

    @Override
    public void onHttpSucceed(Response response, String json) {
        super.onHttpSucceed(response, json);
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(json);
        String code = map.get("code");
        String msg = map.get("message");

        if (code.equals("200")) {
            // The reply is matched to a page through the shared p. Example: page 1 returns 10 rows
            // and page 2 returns 5, so data holds 15 rows.
            if (p == 1) {
                data = JsonUtils.parseJSONArrayToMapList(map.get("data"));
            } else {
                data.addAll(JsonUtils.parseJSONArrayToMapList(map.get("data")));
            }
            giftAdapter.notifyDataSetChanged();
        } else {
            showToast(msg);
        }

        // Runs on both branches so the refresh or load-more indicator is released even when the
        // server reports an error.
        ptr_lv.onCompletedSucceed();

    }

    /**
     * Reads data directly by position, and getView does not go through getItem or getItemId.
     */
    private class GiftAdapter extends BaseAdapter {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(ReceiveGiftAty.this).inflate(R.layout.item_receive_gift, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = data.get(position);
            Picasso.with(ReceiveGiftAty.this).load(map.get("pic")).error(R.drawable.ic_default).into(viewHolder.iv_gift);
            viewHolder.tv_name.setText(map.get("gift_name"));
            viewHolder.tv_from.setText(map.get("nickname"));
            // Builds the coin label from gold_value; "20" shows as "色币+20".
            viewHolder.tv_color_money.setText("色币" + "+" + map.get("gold_value"));
            // The last row has no divider; with 4 rows, only position 3 hides it.
            viewHolder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_gift)
            private ImageView iv_gift;

            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.tv_color_money)
            private TextView tv_color_money;
            @ViewInject(R.id.tv_from)
            private TextView tv_from;

            @ViewInject(R.id.view_divider)
            private View view_divider;
        }
    }
}
