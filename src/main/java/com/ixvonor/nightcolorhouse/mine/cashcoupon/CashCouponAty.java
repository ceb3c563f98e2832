/*
 * Lists the user's coupons under three tabs and, when opened with a "price" extra, lets the user
 * pick an available coupon and returns it as the activity result. A tab change sets the server
 * filter in select_type, slides the underline under the tab and reloads page 1. Pull-to-refresh
 * and load-more page through the same couponList request. Every reply lands in onHttpSucceed,
 * which fills the shared list that CouponAdapter draws. The current tab index is read by both the
 * item click handler and the adapter, so picking and row backgrounds follow the last chosen tab.
 */
package com.ixvonor.nightcolorhouse.mine.cashcoupon;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrListView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CashCouponAty extends BaseAty implements RadioGroup.OnCheckedChangeListener,
        PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.plv_coupon)
    private PtrListView plv_coupon;
    @ViewInject(R.id.view_underline)
    private View view_underline;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    @ViewInject(R.id.tv_delete)
    private TextView tv_delete;

    /**
     * Skips the reload on the first onResume, because checking the first tab in initialize already
     * loads page 1.
     */
    private boolean isFirst = true;
    /**
     * One third of the screen width, which is the width of each tab and of the underline; on a
     * 1080 px screen it is 360, so tab 2 moves the underline to 720.
     */
    private int itemWidth;
    /**
     * Current tab, 0 to 2; only 0 allows picking a coupon.
     */
    private int index = 0;
    /**
     * Page number sent to couponList; at 1 the reply replaces the list instead of being appended.
     */
    private int p;
    private String select_type;

    /**
     * -1 when no "price" extra was passed, which turns off picking so the screen only browses.
     */
    private double price;

    private Member member;
    CouponAdapter couponAdapter;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_cash_coupon;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        price = getIntent().getDoubleExtra("price", -1);

        member = new Member();

        itemWidth = ScreenUtils.getScreenWidth() * 1 / 3;
        Log.e("aaa", "itemWidth = " + itemWidth);
        // Sized to one tab, 2 dp high and pinned to the bottom of its frame.
        view_underline.setLayoutParams(
                new FrameLayout.LayoutParams(itemWidth, ScreenUtils.dpToPx(2), Gravity
                        .BOTTOM));

        // Registered before the first radio button is checked at the end of this method, so that
        // check runs onCheckedChanged and sends the first request.
        radioGroup.setOnCheckedChangeListener(this);

        couponAdapter = new CouponAdapter();
        plv_coupon.setOnRefreshListener(this);
        plv_coupon.setOnLoadMoreListener(this);
        plv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (price != -1 && index == 0) {
                    // Only an available coupon (tab 0) can be picked, and only when price is at
                    // least its "condition"; otherwise the tap does nothing. Parsing throws if
                    // "condition" or "value" is not numeric.
                    if (price >= Double.parseDouble(list.get(position).get("condition"))) {
                        // The caller receives the coupon id, its value as a double and its
                        // condition string.
                        Intent intent = new Intent();
                        intent.putExtra("red_bag_id", list.get(position).get("id"));
                        intent.putExtra("red_bag_value", Double.parseDouble(list.get(position)
                                .get("value")));
                        intent.putExtra("limit", list.get(position).get("condition"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
        plv_coupon.setAdapter(couponAdapter);
        plv_coupon.setEmptyView(tv_empty);

        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later resumes reload page 1 of the current tab.
        if (isFirst)
            isFirst = false;
        else {
            showLoadingDialog(LoadingMode.DIALOG);
            p = 1;
            member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "2", select_type,
                    this);
        }
    }

    @OnClick({R.id.imgv_back, R.id.tv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_delete:
                // Shown on the used and expired tabs; the server deletes both kinds.
                showLoadingDialog(LoadingMode.DIALOG);
                member.deleteEndCoupon(getUserInfo().get("m_id"), "2", this);
                break;
        }
    }

    /**
     * Animates the view's translationX from its current x to endx over 300 ms, setting it on each
     * frame.
     */
    private void startTranslate(final View view, final float endx) {
        final float startx = view.getX();
        ValueAnimator animator = ValueAnimator.ofFloat(startx, endx);
        animator.setTarget(view);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        index = 0;
        plv_coupon.getListView().smoothScrollToPosition(0);
        switch (checkedId) {
            case R.id.radio1:
                index = 0;
                select_type = "2";
                tv_delete.setVisibility(View.GONE);
                break;
            case R.id.radio2:
                index = 1;
                select_type = "1";
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setText("清除已使用红包");
                break;
            case R.id.radio3:
                index = 2;
                select_type = "3";
                tv_delete.setVisibility(View.VISIBLE);
                tv_delete.setText("清除过期红包");
                break;
        }
        startTranslate(view_underline, index * itemWidth);
        showLoadingDialog(LoadingMode.DIALOG);
        p = 1;
        member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "2", select_type, this);
    }

    @Override
    public void onRefresh(PtrLayout ptrLayout) {
        p = 1;
        member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "2", select_type, this);
    }

    @Override
    public void onLoadMore(PtrLayout ptrLayout) {
        p++;
        member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "2", select_type, this);
    }

    /**
     * Rows drawn by CouponAdapter and read by position in the item click handler; onHttpSucceed
     * replaces or appends them.
     */
    List<Map<String, String>> list = new ArrayList<>();

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            if (url.contains("/couponList")) {
                ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(json
                        .get("data"));
                if (p == 1) {
                    list.clear();
                } else if (ListUtils.getSize(dataList) <= 0) {
                    p--;
                    showToast("暂无更多数据");
                }

                list.addAll(dataList);
                couponAdapter.notifyDataSetChanged();
            } else if (url.contains("/deleteEndCoupon")) {
                showToast(message);
                p = 1;
                member.couponList(getUserInfo().get("m_id"), String.valueOf(p), "2", select_type,
                        this);
            }
        } else {
            showToast(message);
        }
        plv_coupon.onCompletedSucceed();
    }

    /**
     * Draws rows from list, keeping a ViewHolder in each row's tag so recycled rows skip inflation
     * and injection.
     */
    private class CouponAdapter extends BaseAdapter {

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
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_coupon, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> data = getItem(position);
            holder.tvTip.setVisibility(View.GONE);
            // The background depends on the current tab, not on the row: tab 0 gets one drawable
            // and tabs 1 and 2 share another.
            if (index == 0) {
                holder.linlay_coupon.setBackgroundResource(R.drawable.ic_quan_hongbao_you);
            } else if (index == 1) {
                holder.linlay_coupon.setBackgroundResource(R.drawable.ic_quan_hongbao_wu);
            } else if (index == 2) {
                holder.linlay_coupon.setBackgroundResource(R.drawable.ic_quan_hongbao_wu);
            }
            holder.tv_reduce_money.setText(data.get("value"));
            holder.tv_limit.setText(data.get("title"));
            // The validity range is built from "start_time" and "end_time", each formatted as a
            // date.
            holder.tv_date.setText("·有效期" + DateUtils.showDateY_M_d(data.get("start_time")) + "-"
                    + DateUtils.showDateY_M_d(data.get("end_time")));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.linlay_coupon)
            private LinearLayout linlay_coupon;
            @ViewInject(R.id.tv_reduce_money)
            private TextView tv_reduce_money;
            @ViewInject(R.id.tv_limit)
            private TextView tv_limit;
            @ViewInject(R.id.tv_date)
            private TextView tv_date;
            @ViewInject(R.id.tvTip)
            private TextView tvTip;
            @ViewInject(R.id.tv_type)
            private TextView tv_type;
        }
    }
}
