/*
 * Lists members who viewed the current member's profile, with pull-to-refresh and load-more on a
 * PtrListView. The first page is requested directly in initialize. Every reply goes to
 * onHttpSucceed, where page 1 replaces the list and later pages append, and an empty or failed
 * later page lowers the page counter again. Tapping a row opens PostPersonAty for that visitor.
 */
package com.ixvonor.nightcolorhouse.mine;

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
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.PostPersonAty;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VisitorAty extends BaseAty implements AdapterView.OnItemClickListener, PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener {

    @ViewInject(R.id.plv_visitor) private PtrListView plv_visitor;
    @ViewInject(R.id.linlay_title_copy)private LinearLayout linlay_title_copy;

    private VisitorAdapter visitorAdapter;
    /**
     * Last requested page, starting at 1; onLoadMore raises it before sending, and onHttpSucceed
     * lowers it when that page is empty or fails.
     */
    private int page;
    private Member member;

    /**
     * Visitor rows the adapter draws; row taps read from_mid from the entry at the tapped
     * position.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_visitor;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarFontColor(this, false);
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title_copy);

        member = new Member();

        visitorAdapter = new VisitorAdapter();
        plv_visitor.setAdapter(visitorAdapter);
        plv_visitor.setOnItemClickListener(this);
        plv_visitor.setOnRefreshListener(this);
        plv_visitor.setOnLoadMoreListener(this);

        // Loads page 1 straight away; the content loading state stays until the first reply.
        showLoadingDialog(LoadingMode.CONTENT);
        page = 1;
        member.viewList(getUserInfo().get("m_id"), String.valueOf(page), this);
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
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);

        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {

            ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(json.get("data"));

            // A page-1 reply replaces the list. For example, if page 3 returns no rows, page goes
            // back to 2 and "暂无更多数据" is shown, so the next load-more asks for page 3 again.
            if (page == 1) {
                list.clear();
            } else {
                if (ListUtils.getSize(dataList) <= 0) {
                    page--;
                    showToast("暂无更多数据");
                }
            }
            list.addAll(dataList);
            visitorAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
            // On an error code page is lowered only above 1, so a failed first page keeps page at
            // 1.
            if (page > 1)
                page--;
        }
        // Runs after every reply that reaches this method, whether the code was 200 or not.
        plv_visitor.onCompletedSucceed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The visitor's from_mid is passed to the profile screen under the key to_mid.
        bundle.putString("to_mid", list.get(position).get("from_mid"));
        startActivity(PostPersonAty.class, bundle);
    }

    @Override
    public void onRefresh(PtrLayout ptrLayout) {
        page = 1;
        member.viewList(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    @Override
    public void onLoadMore(PtrLayout ptrLayout) {
        page++;
        member.viewList(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    /**
     * Reads list directly, so notifyDataSetChanged must follow each change to it; every row
     * reports item id 0.
     */
    private class VisitorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates item_visitor and keeps its injected ViewHolder as the tag;
            // recycled rows reuse it.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_visitor, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, String> data = getItem(position);
            ImageLoader.show(VisitorAty.this, data.get("head_pic"), holder.iv_header, R.drawable.ic_default);

            holder.tv_nickname.setText(data.get("nickname"));
            holder.tv_level.setText(data.get("degree"));
            // The age text and the sex icon share one view: the text shows age and the background
            // shows sex.
            holder.tv_sex_age.setText(data.get("age"));
            // create_time is turned into relative text by DateUtils.showTimeBefore.
            holder.tv_visit_date.setText(DateUtils.showTimeBefore(data.get("create_time")));

            // sex "1" selects ic_shequ_nan and "2" selects ic_shequ_nv; any other value gets
            // ic_shequ_baomi.
            if (data.get("sex").equals("1")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan);
            } else if (data.get("sex").equals("2")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv);
            } else {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_baomi);
            }

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_header) private ImageView iv_header;
            @ViewInject(R.id.tv_nickname) private TextView tv_nickname;
            @ViewInject(R.id.tv_level) private TextView tv_level;
            @ViewInject(R.id.tv_sex_age) private TextView tv_sex_age;
            @ViewInject(R.id.tv_visit_date) private TextView tv_visit_date;
        }
    }
}
