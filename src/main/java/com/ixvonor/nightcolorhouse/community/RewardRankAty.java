/*
 * Shows a paged list of reward records for one post and lets the user open the reward dialog or
 * the recharge screen. initialize reads post_id and info from the intent, attaches the adapter,
 * and sets refresh and load-more listeners that set page and call post.giftRank. onHttpRequest
 * sends the first request, and every response comes back to onHttpSucceed, which parses the JSON
 * and fills data. The page field is shared by the listeners and the response handler: it decides
 * whether a response replaces the list or is added to it. The adapter reads data by position to
 * build each row.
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
import com.android.widget.image.CircleTransform;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.mine.minewallet.RechargeAty;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardRankAty extends BaseAty  {
    @ViewInject(R.id.ptr_lv)
    private PtrListView ptr_lv;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    /**
     * Sends the giftRank requests; passing RewardRankAty.this as the callback routes each response
     * to onHttpSucceed.
     */
    private Post post;
    /**
     * Shared with the adapter, which reads this field on every call, so reassigning it on page 1
     * is enough for the list to pick up the new rows.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    private RewardRankAdapter rewardRankAdapter;
    /**
     * Passed unchanged to the reward dialog; it is null when the intent has no "info" extra, since
     * getSerializableExtra returns null then.
     */
    private HashMap<String, String> info;

    /**
     * Number of the page most recently requested, sent as a string, so page 3 goes out as "3".
     */
    private int page=1;
    private String post_id;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_reward;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, false);

        rewardRankAdapter = new RewardRankAdapter();
        ptr_lv.setAdapter(rewardRankAdapter);
        post=new Post();

        post_id = getIntent().getStringExtra("post_id");
        info= (HashMap) getIntent().getSerializableExtra("info");
        Log.i("RRL", getClass().getSimpleName() + " initialize post_id:" + post_id);
        // The empty view is shown by the list while getCount() is 0, which includes the time
        // before the first response when data is still empty.
        ptr_lv.setEmptyView(tv_empty);
        ptr_lv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Resetting to 1 makes the response handler replace the list instead of adding to
                // it.
                page=1;
                post.giftRank(post_id, page + "", RewardRankAty.this);
            }
      });
        ptr_lv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // Incremented before the request so the response is seen with page > 1 and
                // appended; after page 1, the first load-more asks for "2".
                page++;
                post.giftRank(post_id, page + "", RewardRankAty.this);
            }
        });
    }
    @OnClick({R.id.imgv_back,R.id.iv_mine_balance,R.id.btn_reward})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.iv_mine_balance:
                startActivity(RechargeAty.class,null);
                break;
            case R.id.btn_reward:
                // The reward dialog receives the info map read from the intent.
                DialogUtils.showRewardDialog(RewardRankAty.this, info);
                break;
        }

    }
    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        // Uses the current page, which is 1 on the first load.
        post.giftRank(post_id, page + "", RewardRankAty.this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // The top-level fields come back as strings, with "data" still a JSON array string that is
        // parsed below.
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);

        String code = map.get("code");
        String message = map.get("message");
        // Success is only the string "200"; any other code shows message as a toast and leaves
        // data as it was.
        if (code.equals("200")){
            // Page 1 replaces the whole list; later pages append to it, which starts empty, so a
            // later page also appends after a failed page 1.
            if(page==1){
                data=JsonUtils.parseJSONArrayToMapList(map.get("data"));
            }else{
                data.addAll(JsonUtils.parseJSONArrayToMapList(map.get("data")));
            }
            rewardRankAdapter.notifyDataSetChanged();
        }else{
            showToast(message);
        }
        // Called on both branches so the refresh or load-more indicator stops whether or not the
        // code was 200.
        ptr_lv.onCompletedSucceed();
    }
    private class RewardRankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // data starts as an empty list, so the count is 0 until the first page arrives.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // The first inflation of a row injects its views into a new holder and stores it in
            // the tag; recycled rows take the holder back from the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(RewardRankAty.this).inflate(R.layout.item_reward_rank, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = data.get(position);
            // Only the last row hides its divider; with 5 rows, only position 4 hides it.
            holder.view_divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            // Loads head_pic with a circular crop into the avatar.
            Picasso.with(RewardRankAty.this).load(map.get("head_pic")).transform(new CircleTransform(0)).into(holder.iv_left);
            holder.tv_name.setText(map.get("nickname"));
            // Builds "province-city  relative time"; a missing key is concatenated as the text
            // "null".
            holder.tv_address_time.setText(map.get("province_name")+"-"+map.get("city_name")+"  "+ DateUtils.showTimeBefore(map.get("create_time")));
            // Shows the gold value followed by the literal suffix 色币.
            holder.tv_color_money.setText(map.get("gold")+"色币");
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.view_divider)
            private View view_divider;
            @ViewInject(R.id.iv_left)
            private ImageView iv_left;
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.tv_sex_age)
            private TextView tv_sex_age;
            @ViewInject(R.id.tv_color_money)
            private TextView tv_color_money;
            @ViewInject(R.id.tv_address_time)
            private TextView tv_address_time;

        }
    }



}
