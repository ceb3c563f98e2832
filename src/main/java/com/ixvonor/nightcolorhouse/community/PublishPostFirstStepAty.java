/*
 * Runs the first step of publishing a post, where the user picks a post type from a server list
 * and carries it forward. Post.typeList answers through onHttpSucceed, which fills data, marks the
 * first row checked and copies that row's fields into the four selection fields.
 * PublishPostAdapter draws each type with a checked or empty icon, and tapping a row moves the
 * single check and overwrites the same fields. The next button puts the current fields into a
 * Bundle for PublishPostSecondStepAty. The first load comes from onHttpRequest, and
 * pull-to-refresh sends the same request again.
 */
package com.ixvonor.nightcolorhouse.community;

import android.os.Bundle;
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
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.List;
import java.util.Map;

public class PublishPostFirstStepAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.ptr_lv)
    private PtrListView ptr_lv;

    /**
     * Parsed type rows, null until the first successful typeList response. Each row gets an
     * "isChecked" key of "1" or "0", and after a load or a tap exactly one row of a non-empty list
     * holds "1".
     */
    private List<Map<String, String>> data;
    private PublishPostAdapter publishPostAdapter;

    /**
     * type_id, pic, name and description mirror the checked row. They stay null until a type list
     * with at least one row arrives, and tv_next sends whatever they hold at that moment.
     */
    private String type_id;
    private String pic;
    private String name;
    private String description;

    /**
     * Request helper; this activity passes itself as the callback, so every reply from it arrives
     * in onHttpSucceed.
     */
    private Post post;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_publish_post_fitst_step;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // 沉浸式状态栏
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        // 状态栏字体颜色
        StatusBarUtils.setStatusBarFontColor(this, true);

        post = new Post();

        publishPostAdapter = new PublishPostAdapter();

        ptr_lv.setAdapter(publishPostAdapter);
        // A refresh reloads the list, and the success handler resets the check to the first row,
        // so an earlier pick is dropped.
        ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout view) {
                post.typeList(getUserInfo().get("m_id"), PublishPostFirstStepAty.this);
            }
        });
    }

    @OnClick({R.id.imgv_back, R.id.tv_next})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_next:
                // These keys must match the getStringExtra keys read in
                // PublishPostSecondStepAty.initialize, or the second step gets null values.
                Bundle bundle = new Bundle();
                bundle.putString("type_id", type_id);
                bundle.putString("pic", pic);
                bundle.putString("name", name);
                bundle.putString("description", description);
                Log.i("RRL", getClass().getSimpleName() + " onClick type_id:" + type_id);
                startActivity(PublishPostSecondStepAty.class, bundle);
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        post.typeList(getUserInfo().get("m_id"), PublishPostFirstStepAty.this);

    }

    @Override
    public void onHttpSucceed(Response response, String json) {
        super.onHttpSucceed(response, json);
        // All requests share this one callback, so the request URL tells which call is being
        // answered; only URLs containing "typeList" change data.
        String realUrl = response.request().urlString();
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(json);
        String code = map.get("code");
        String msg = map.get("message");
        if (code.equals("200")) {
            if (realUrl.contains("typeList")) {
                data = JsonUtils.parseJSONArrayToMapList(map.get("data"));
                // Example: rows [A, B, C] end as A "1", B "0", C "0", with the selection fields
                // taken from A.
                for (int i = 0; i < ListUtils.getSize(data); i++) {
                    data.get(i).put("isChecked", "0");
                    if (i == 0) {
                        Map<String, String> itemMap = data.get(i);
                        type_id = itemMap.get("type_id");
                        pic = itemMap.get("pic");
                        name = itemMap.get("name");
                        description = itemMap.get("description");
                        data.get(i).put("isChecked", "1");
                    }
                }
            }
        } else {
            showToast(msg);
        }
        // These run on both the success and the error branch, so the list redraws and the
        // pull-to-refresh indicator is released even when the server reports an error.
        publishPostAdapter.notifyDataSetChanged();
        ptr_lv.onCompletedSucceed();
    }


    /**
     * Renders data straight from the outer field, so it always reflects the latest parsed list and
     * its "isChecked" flags.
     */
    private class PublishPostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(data);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PublishPostFirstStepAty.this).inflate(R.layout.item_publish_post_first_step, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = data.get(position);
            Picasso.with(PublishPostFirstStepAty.this).load(map.get("pic")).error(R.drawable.ic_default).into(viewHolder.iv_left);
            viewHolder.tv_name.setText(map.get("name"));
            viewHolder.tv_hint.setText(map.get("description"));
            // The last row has no divider; with 3 rows, only position 2 hides it.
            viewHolder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);

            // 选择
            viewHolder.iv_select.setImageResource(getItem(position).get("isChecked").equals("1") ? R.drawable.ic_fatie_gouxuan : R.drawable.ic_fatie_kongxuan);
            // The listener is rebound on every getView because recycled views show different
            // positions. A tap first sets every flag to "0" and then the tapped one to "1", which
            // keeps one row checked, and copies that row into the selection fields read by
            // tv_next.
            viewHolder.linlay_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < getCount(); i++) {
                        data.get(i).put("isChecked", "0");
                    }
                    data.get(position).put("isChecked", "1");
                    Map<String, String> map = data.get(position);
                    type_id = map.get("type_id");
                    pic = map.get("pic");
                    name = map.get("name");
                    description = map.get("description");
                    notifyDataSetChanged();
                }
            });


            return convertView;
        }

        /**
         * Holds the injected child views and is stored as the row's tag, so recycled rows skip the
         * view lookup.
         */
        private class ViewHolder {
            @ViewInject(R.id.iv_left)
            private ImageView iv_left;

            @ViewInject(R.id.tv_name)
            private TextView tv_name;

            @ViewInject(R.id.tv_hint)
            private TextView tv_hint;

            @ViewInject(R.id.view_divider)
            private View view_divider;

            @ViewInject(R.id.iv_select)
            private ImageView iv_select;

            @ViewInject(R.id.linlay_item)
            private LinearLayout linlay_item;
        }
    }
}
