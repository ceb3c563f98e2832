/*
 * Shows the signed-in user's order messages in a pull-to-refresh list that loads further pages on
 * demand. The page counter p is shared by the first load, the refresh and load-more listeners, and
 * onHttpSucceed. Each listener sets or advances p, then asks Msg for that page and passes this
 * screen as the callback. onHttpSucceed uses p to decide whether the parsed rows replace data or
 * are added to it. MineMsgAdapter reads data directly, so every change to data is followed by
 * notifyDataSetChanged, and tapping a row's detail link opens OrderDetailsAty with that message's
 * order_id.
 */
package com.ixvonor.nightcolorhouse.index.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Msg;
import com.ixvonor.nightcolorhouse.mine.order.OrderDetailsAty;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的消息
 */
public class MineMessageAty extends BaseAty
{

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.lv_mine_msg)
    private PtrListView lv_mine_msg;

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Rows of the list, one string map per message; the adapter reads them by position.
     */
    private List<Map<String,String>> data = new ArrayList<>();

    private MineMsgAdapter mineMsgAdapter;

    private Msg msg;

    /**
     * Page number sent with each request, starting at 1; refresh resets it and load-more
     * increments it before requesting, so when a response arrives p holds the last page asked for.
     */
    private int p = 1;

    @Override
    protected int setTitleViewById() { return R.id.linlay_title; }

    @Override
    protected int setContentLayoutById() { return R.layout.aty_mine_message; }

    @Override
    protected void initialize()
    {
        // The base title bar is hidden and the layout's own linlay_title header is handed to the
        // status-bar helpers instead.
        hideTitleBar();

        StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
        StatusBarUtils.setStatusBarFontColor(this,true);

        msg = new Msg();
        mineMsgAdapter = new MineMsgAdapter();
        lv_mine_msg.setAdapter(mineMsgAdapter);
        // tv_empty is shown in place of the list whenever getCount returns 0.
        lv_mine_msg.setEmptyView(tv_empty);
        lv_mine_msg.setOnRefreshListener(new PtrLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(PtrLayout ptrLayout)
            {
                // Refresh starts over at page 1, so its response replaces data instead of adding
                // to it.
                p = 1;
                msg.orderMsgList(getUserInfo().get("m_id"),p+"",MineMessageAty.this);
            }
        });

        lv_mine_msg.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(PtrLayout ptrLayout)
            {
                // Advanced before the request, so onHttpSucceed sees p above 1 and adds the rows.
                // For example, after the first load (p = 1) one load-more sends page 2.
                p++;
                msg.orderMsgList(getUserInfo().get("m_id"),p+"",MineMessageAty.this);
            }
        });
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onHttpRequest()
    {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);

        // The first load requests page p, which is 1 unless a listener has already changed it.
        msg.orderMsgList(getUserInfo().get("m_id"), p+"", this);
    }

    @Override
    public void onHttpSucceed(Response response, String info)
    {
        super.onHttpSucceed(response, info);
        String url = response.request().urlString();
        // The body is parsed into a flat string map, so data arrives as the JSON array text of the
        // page's rows.
        Map<String,String> json = JsonUtils.parseJSONObjectToMap(info);
        String code = json.get("code");
        String message = json.get("message");
        // Only code "200" updates the list; any other code shows the server's message as a toast
        // and leaves data as it was.
        if (code.equals("200"))
        {
            // On page 1 the list is replaced; later pages append to it, or to the empty list data
            // starts as when no page-1 response succeeded.
            if (p == 1)
                data = JsonUtils.parseJSONArrayToMapList(json.get("data"));
            else
                data.addAll(JsonUtils.parseJSONArrayToMapList(json.get("data")));

            // The adapter holds no copy of the rows, so it must redraw after data is reassigned or
            // extended.
            mineMsgAdapter.notifyDataSetChanged();
        }
        else
        {
            showToast(message);
        }

        // Ends the refresh or load-more indicator in both branches.
        lv_mine_msg.onCompletedSucceed();
    }


    /**
     * Lists order messages from data, which is empty before the first response.
     */
    private class MineMsgAdapter extends BaseAdapter
    {

        /**
         * The row count follows the size of data.
         */
        @Override
        public int getCount() { return ListUtils.getSize(data); }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a new row inflates item_mine_message and ViewUtils.inject fills
            // the holder from its @ViewInject ids, then the holder is kept as the view tag; a
            // reused row takes its holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MineMessageAty.this).inflate(R.layout.item_mine_message,parent,false);

                ViewUtils.inject(holder,convertView);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener below can read this row's order_id.
            final Map<String,String> map = data.get(position);
            holder.tv_date.setText(DateUtils.showDateY_M_d(map.get("create_time")));
            String content = map.get("order_msg");
            // order_msg is passed to WebUtils.showOrderInfo to render, not set as plain text.
            WebUtils.showOrderInfo(holder.tv_content,content);
            // A new listener is set on every bind, so a recycled row opens the order of the row it
            // now shows.
            holder.tv_look_detail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Bundle extras = new Bundle();
                    extras.putString("order_id",map.get("order_id"));
                    startActivity(OrderDetailsAty.class,extras);
                }
            });

            return convertView;
        }

        /**
         * Holds one row's three text views.
         */
        private class ViewHolder
        {
            @ViewInject(R.id.tv_date)
            private TextView tv_date;

            @ViewInject(R.id.tv_content)
            private TextView tv_content;

            @ViewInject(R.id.tv_look_detail)
            private TextView tv_look_detail;
        }
    }


}
