/*
 * Shows the user's system messages in a pull-to-refresh list that loads more pages on demand. The
 * page counter p is shared by the first load, the refresh and load-more listeners, and
 * onHttpSucceed. Each listener sets or advances p before asking Msg for that page, with this
 * screen as the callback. onHttpSucceed then replaces data on page 1 or adds to it on later pages
 * and tells SystemMessageAdapter to redraw. Each row shows a date and title, and its detail link
 * opens SystemMessageDetailAty with the row's msg_id.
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
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统消息
 */
public class SystemMessageAty extends BaseAty
{

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.ptrlv_system_msg)
    private PtrListView ptrlv_system_msg;

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    /**
     * Rows of the list, one string map per message, read by the adapter by position.
     */
    private List<Map<String,String>> data = new ArrayList<>();

    private SystemMessageAdapter systemMessageAdapter;

    private Msg msg;

    /**
     * Page number sent with each request, starting at 1; refresh resets it and load-more
     * increments it before requesting.
     */
    private int p = 1;

    @Override
    protected int setTitleViewById() { return R.id.linlay_title; }

    @Override
    protected int setContentLayoutById() { return R.layout.aty_system_message; }

    @Override
    protected void initialize()
    {
        // The base title bar is hidden; the layout's own header is passed to the status-bar
        // helpers.
        hideTitleBar();

        StatusBarUtils.setStatusBarTranslucent(this,linlay_title);
        StatusBarUtils.setStatusBarFontColor(this,true);

        msg = new Msg();
        systemMessageAdapter = new SystemMessageAdapter();
        ptrlv_system_msg.setAdapter(systemMessageAdapter);
        // tv_empty is shown in place of the list whenever getCount returns 0.
        ptrlv_system_msg.setEmptyView(tv_empty);
        ptrlv_system_msg.setOnRefreshListener(new PtrLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh(PtrLayout ptrLayout)
            {
                // Refresh goes back to page 1, so its response replaces data.
                p = 1;
                msg.systemMsgList(getUserInfo().get("m_id"),p+"",SystemMessageAty.this);
            }
        });

        ptrlv_system_msg.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(PtrLayout ptrLayout)
            {
                // Incremented before the request so the response is added to the list. For
                // example, p goes from 1 to 2 on the first load-more.
                p++;
                msg.systemMsgList(getUserInfo().get("m_id"),p+"",SystemMessageAty.this);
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
        msg.systemMsgList(getUserInfo().get("m_id"),p+"",this);
    }

    @Override
    public void onHttpSucceed(Response response, String info)
    {
        super.onHttpSucceed(response, info);

        // The indicator is ended before the body is parsed, so it stops whatever code the response
        // carries.
        ptrlv_system_msg.onCompletedSucceed();

        String url = response.request().urlString();
        // The body is parsed into a flat string map, so data arrives as the JSON array text of the
        // page's rows.
        Map<String,String> json = JsonUtils.parseJSONObjectToMap(info);
        String code = json.get("code");
        String message = json.get("message");
        // Only code "200" changes the list; any other code shows the server's message as a toast.
        if (code.equals("200"))
        {
            // Page 1 replaces the list; later pages append to it, or to the empty list data starts
            // as when no page-1 response succeeded.
            if (p == 1)
                data = JsonUtils.parseJSONArrayToMapList(json.get("data"));
            else
                data.addAll(JsonUtils.parseJSONArrayToMapList(json.get("data")));

            // The adapter reads data directly, so it must redraw after data is reassigned or
            // extended.
            systemMessageAdapter.notifyDataSetChanged();
        }
        else
            showToast(message);
    }

    /**
     * Shows system message titles; data is empty before the first response.
     */
    private class SystemMessageAdapter extends BaseAdapter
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
            // Rows are recycled: a new row inflates item_system_message and ViewUtils.inject fills
            // the holder, which is stored as the view tag; a reused row takes its holder back from
            // the tag.
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SystemMessageAty.this).inflate(R.layout.item_system_message,parent,false);

                ViewUtils.inject(holder,convertView);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Final so the click listener below can read this row's msg_id.
            final Map<String,String> map = data.get(position);
            holder.tv_date.setText(DateUtils.showDateY_M_d(map.get("create_time")));
            // Rows show only the title; the full content is loaded by SystemMessageDetailAty.
            holder.tv_content.setText(map.get("title"));
            // A new listener is set on every bind, so a recycled row opens the message it now
            // shows.
            holder.tv_look_detail.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Bundle extras = new Bundle();
                    // SystemMessageDetailAty reads this key from its intent to request the full
                    // message.
                    extras.putString("msg_id",map.get("msg_id"));
                    startActivity(SystemMessageDetailAty.class,extras);
                }
            });

            return convertView;
        }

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
