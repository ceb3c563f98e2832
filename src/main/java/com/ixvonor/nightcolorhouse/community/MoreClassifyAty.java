/*
 * Lists post categories with a follow button on each row. The first load and pull-to-refresh call
 * post.typeList with the user's m_id. Follow and unfollow taps call addAttention or
 * cancelAttention and then reload the list. All replies arrive at one onHttpSucceed, which tells
 * them apart by request URL. MoreClassifyAdapter reads the data field directly, and tv_empty
 * stands in when there are no rows.
 */
package com.ixvonor.nightcolorhouse.community;

import android.graphics.Color;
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
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.List;
import java.util.Map;

/**
 * 描述：更多分类Activity
 ******************************************/
public class MoreClassifyAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.ptr_lv)
    private PtrListView ptr_lv;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private Post post;
    private MoreClassifyAdapter moreClassifyAdapter;
    /**
     * Category rows from the last typeList reply; null until the first one succeeds.
     */
    private List<Map<String, String>> data;
    /**
     * Index of the row whose follow button was last tapped.
     */
    private int position;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_more_classify;
    }

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        post = new Post();
        moreClassifyAdapter = new MoreClassifyAdapter();
        ptr_lv.setAdapter(moreClassifyAdapter);
        // The empty view shows whenever the adapter has no rows, including before the first reply
        // arrives.
        ptr_lv.setEmptyView(tv_empty);
        ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                post.typeList(getUserInfo().get("m_id"), MoreClassifyAty.this);
            }
        });
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        post.typeList(getUserInfo().get("m_id"), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // All three request kinds share this callback, so the request URL decides which branch
        // handles the reply.
        String url = response.request().urlString();
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");
        if (code.equals("200")) {
            if (url.contains("typeList")) {
                data = JsonUtils.parseJSONArrayToMapList(map.get("data"));
            } else if (url.contains("cancelAttention")) {// 取消关注
                showToast(message);
                // After a follow change, the whole list is fetched again so each row's isAttention
                // comes from the server rather than being flipped locally.
                post.typeList(getUserInfo().get("m_id"), this);
            } else if (url.contains("addAttention")) {// 加关注
                showToast(message);
                post.typeList(getUserInfo().get("m_id"), this);
            }
            // This runs on every "200" reply; after a follow change it redraws the old data until
            // the reload's reply arrives and redraws again.
            moreClassifyAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
        }
        ptr_lv.onCompletedSucceed();
    }

    @Override
    public void onHttpFailure(Request request, String exception) {
        super.onHttpFailure(request, exception);
        // A failed request stops the pull-to-refresh indicator too.
        ptr_lv.onCompletedSucceed();
    }

    private class MoreClassifyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(data);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(MoreClassifyAty.this).inflate(R.layout.item_more_classify, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = data.get(position);
            Picasso.with(MoreClassifyAty.this)
                    .load(map.get("pic"))
                    .error(R.drawable.ic_default)
                    .into(holder.iv_left);
            holder.tv_name.setText(map.get("name"));
            holder.tv_hint.setText(map.get("description"));
            String isAttention = map.get("isAttention");
            // An isAttention value of "0" gives a pink button and any other value a grey one,
            // while the label reads 取消关注 only for "1". An unexpected value therefore shows grey
            // with 关注.
            holder.btn_focus.setButtonColor(isAttention.equals("0") ? Color.parseColor("#F0189D") : Color.parseColor("#D0D0D0"));
            holder.btn_focus.setText(isAttention.equals("1") ? "取消关注" : "关注");

            holder.btn_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isLogin()) {
                        startActivity(LoginAty.class, null);
                    } else {
                        // The tapped row is recorded and a dialog-mode loading view is shown
                        // before either follow request is sent.
                        MoreClassifyAty.this.position = position;
                        showLoadingDialog(LoadingMode.DIALOG);
                        // The follow state is re-read at tap time to choose between
                        // cancelAttention ("1") and addAttention (anything else).
                        String isAttention = map.get("isAttention");
                        String type_id = map.get("type_id");
                        if (isAttention.equals("1")) {
                            post.cancelAttention(getUserInfo().get("m_id"),
                                    type_id,
                                    MoreClassifyAty.this);
                        } else {
                            post.addAttention(getUserInfo().get("m_id"),
                                    type_id,
                                    MoreClassifyAty.this);
                        }
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_left)
            private ImageView iv_left;
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.tv_hint)
            private TextView tv_hint;
            @ViewInject(R.id.btn_focus)
            private FButton btn_focus;
        }
    }

}
