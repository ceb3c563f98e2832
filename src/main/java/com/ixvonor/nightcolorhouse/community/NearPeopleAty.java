/*
 * Shows a paged list of nearby users, fetched by a request that carries the user's m_id, a page
 * number, a sex filter and the current latitude and longitude. The first load, pull-to-refresh,
 * load-more and the filter dialog all send the same request, passing this activity so replies
 * reach onHttpSucceed. They differ only in how they set the shared page counter p and the filter
 * sex. onHttpSucceed then replaces or extends around_list, which NearPeopleAdapter reads to build
 * each row.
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
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 附近的人
 */
public class NearPeopleAty extends BaseAty {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.ptr_lv)
    private PtrListView ptr_lv;

    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private NearPeopleAdapter nearPeopleAdapter;

    /**
     * Page number, sent as a decimal string. It starts at 1, refresh and the filter dialog reset
     * it to 1, and load-more increments it. onHttpSucceed reads it when a reply arrives to decide
     * between replacing and appending.
     */
    private int p = 1;

    /**
     * Filter code sent with every request. It is "0" at start and after the third dialog option,
     * "2" after the first option and "1" after the second.
     */
    private String sex = "0";

    private Post post;

    /**
     * Written only by onHttpSucceed and read by the adapter. Each map supplies the keys getView
     * reads: head_pic, nickname, age, degree, distance, sex and m_id.
     */
    private List<Map<String,String>> around_list = new ArrayList<>();

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_near_people;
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

        nearPeopleAdapter = new NearPeopleAdapter();
        ptr_lv.setAdapter(nearPeopleAdapter);
        // The list shows tv_empty whenever the adapter count is zero, which includes the time
        // before the first successful reply.
        ptr_lv.setEmptyView(tv_empty);

        post = new Post();

        ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting to 1 makes onHttpSucceed replace the list instead of appending the
                // fresh first page to stale rows.
                p = 1;
                Location location = Location.getInstance();

                post.selectAround(getUserInfo().get("m_id"),""+p,sex,""+location.getLatitude(),""+location.getLongitude(),NearPeopleAty.this);

            }
        });

        ptr_lv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // The counter moves before the request, so the page sent and the page
                // onHttpSucceed sees are the same, for example 2 on the first load-more after a
                // refresh.
                p++;

                Location location = Location.getInstance();

                post.selectAround(getUserInfo().get("m_id"),""+p,sex,""+location.getLatitude(),""+location.getLongitude(),NearPeopleAty.this);
            }
        });

    }






    @OnClick({R.id.imgv_back,R.id.iv_menu})
    public void onClick(View view){
        switch (view.getId()){

            case R.id.imgv_back:
                finish();
            break;

            case R.id.iv_menu:

                DialogUtils.showNearPeoplePageDialog(this, new DialogUtils.OnDialogOnClickListener() {
                    @Override
                    public void onClick(int position) {

                        showLoadingDialog(LoadingMode.DIALOG);

                        Location location = Location.getInstance();

                        // Dialog positions map to filter codes: 0 → "2", 1 → "1", 2 → "0". Any
                        // other position leaves sex unchanged but still reloads from page 1.
                        switch (position){

                            case 0:
                                sex = "2";
                            break;

                            case 1:
                                sex = "1";
                            break;

                            case 2:
                                sex = "0";
                            break;

                        }
                        // a new filter starts again from the first page
                        p = 1;
                        post.selectAround(getUserInfo().get("m_id"), "" + p, sex, "" + location.getLatitude(), "" + location.getLongitude(), NearPeopleAty.this);

                    }
                });

                break;

        }
    }



    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // First load, using the initial p of 1 and sex of "0" unless they were changed before this
        // runs.
        showLoadingDialog(LoadingMode.CONTENT);

        Location location = Location.getInstance();
        Log.i("RRL","m_id:"+getUserInfo().get("m_id")+",sex:"+sex+",Latitude:"+location.getLatitude() +",Longitude:"+location.getLongitude());
        post.selectAround(getUserInfo().get("m_id"),""+p,sex,""+location.getLatitude(),""+location.getLongitude(),this);

    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        Map<String,String> resultMap = JsonUtils.parseJSONObjectToMap(result);

        String code = resultMap.get("code");
        String message = resultMap.get("message");
        // Only code "200" touches the list. Any other code shows the server message and keeps the
        // current rows.
        if (code.equals("200")){

            Map<String,String> data = JsonUtils.parseJSONObjectToMap(resultMap.get("data"));

            // p is read when the reply arrives, not when the request was sent. Page 1 builds a new
            // list, later pages are added onto the current one.
            if (p == 1){
                around_list = JsonUtils.parseJSONArrayToMapList(data.get("around_list"));
            }else{

                // This appends to the list built by an earlier first-page response, or to the empty
                // list around_list starts as when no page-1 success has arrived.
                around_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("around_list")));
            }
            nearPeopleAdapter.notifyDataSetChanged();
        }else{
            showToast(message);
        }
        // Ends the refresh or load-more indicator for both success and error codes.
        ptr_lv.onCompletedSucceed();

    }


    private class NearPeopleAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // around_list stays empty until the first successful response.
            return ListUtils.getSize(around_list);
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
            ViewHolder viewHolder = null;
            if (view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(NearPeopleAty.this).inflate(R.layout.item_near_people,viewGroup,false);
                ViewUtils.inject(viewHolder,view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            Map<String,String> map = around_list.get(position);

            ImageLoader.show(NearPeopleAty.this,map.get("head_pic"),viewHolder.iv_head,R.drawable.ic_default);
            viewHolder.tv_nickname.setText(map.get("nickname"));

            // The "00" pattern pads the age to at least two digits: "7" shows as "07", while "23"
            // and "123" show unchanged.
            DecimalFormat decimalFormat = new DecimalFormat("00");

            if (map.get("age") != null){
                viewHolder.tv_sex_age.setText(decimalFormat.format(Integer.parseInt(map.get("age"))));
            }

            viewHolder.tv_level.setText(map.get("degree"));

            String distance = map.get("distance");
            // Distance is in meters and falls into four buckets. For example, "1200" is not below
            // 500 or 1000 but is below 2000, so it gets the third label. An empty string leaves
            // the previous text on a recycled view.
            if (distance.length() != 0){
                long distance_m = Long.parseLong(distance);
                if (distance_m < 500){
                    viewHolder.tv_distance.setText("500米以内");
                }else if (distance_m >= 500 && distance_m < 1000){
                    viewHolder.tv_distance.setText("1公里以内");
                }else if (distance_m >= 1000 && distance_m < 2000){
                    viewHolder.tv_distance.setText("2公里以内");
                }else{
                    viewHolder.tv_distance.setText("2公里以外");
                }
            }

            String sex = map.get("sex");
            // "1" and "2" each get their own background, and every other value gets the
            // unknown-sex background.
            if (sex.equals("1")){
                viewHolder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
            }else if (sex.equals("2")){
                viewHolder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
            }else{
                viewHolder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
            }

            // Hides the divider only under the last row. With 3 rows, position 2 equals
            // getCount()-1 and gets GONE.
            viewHolder.view_divider.setVisibility(position == getCount()-1?View.GONE:View.VISIBLE);

            // A new listener is set on every call because recycled views would otherwise keep the
            // position of the row they showed before.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Looks up the row at click time and passes its m_id to PostPersonAty under
                    // the key "to_mid".
                    String m_id = around_list.get(position).get("m_id");

                    Bundle bundle = new Bundle();
                    bundle.putString("to_mid",m_id);
                    startActivity(PostPersonAty.class,bundle);

                }
            });

            return view;
        }

        /**
         * Fields are filled by ViewUtils.inject when a row view is first inflated, then reused
         * through the view's tag.
         */
        private class ViewHolder{
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;

            @ViewInject(R.id.tv_level)
            private TextView tv_level;

            @ViewInject(R.id.tv_sex_age)
            private TextView tv_sex_age;

            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;

            @ViewInject(R.id.tv_distance)
            private TextView tv_distance;

            @ViewInject(R.id.view_divider)
            private View view_divider;


        }
    }



}
