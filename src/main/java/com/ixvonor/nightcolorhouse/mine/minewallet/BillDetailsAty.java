/*
 * Lists the member's bill records with pull-to-refresh and load-more paging. Each request goes
 * through Member.payLog with the member id and the current page number. Every reply comes back to
 * onHttpSucceed, which uses the page field to decide whether to replace or extend the shared list
 * before the adapter redraws. onResume and onRefresh reset to page 1 and onLoadMore advances one
 * page, while the adapter reads rows straight from the same list and turns type codes into labels
 * and units.
 */
package com.ixvonor.nightcolorhouse.mine.minewallet;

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
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillDetailsAty extends BaseAty implements PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.plv_bill)
    private PtrListView plv_bill;


    /**
     * Page last requested, starting at 1; onHttpSucceed reads it to tell a fresh load from an
     * appended one.
     */
    private int page;

    private Member member;


    /**
     * Backing rows for the adapter, one string map per bill; only onHttpSucceed changes it.
     */
    private List<Map<String,String>> list = new ArrayList<>();

    private BillDetailsAdapter billDetailsAdapter;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_bill_details;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        member = new Member();
        billDetailsAdapter = new BillDetailsAdapter();
        plv_bill.setAdapter(billDetailsAdapter);
        plv_bill.setOnRefreshListener(this);
        plv_bill.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoadingDialog(LoadingMode.DIALOG);
        // Each return to the screen reloads from page 1, so rows added by earlier load-more calls
        // are cleared when the reply arrives.
        page = 1;
        member.payLog(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        String code = map.get("code");
        String message = map.get("message");
        if (code.equals("200")) {
            List<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(map.get("data"));
            // A page-1 reply replaces the list; replies for later pages are appended to it.
            if (page == 1) {
                list.clear();
            } else {
                // An empty later page marks the end: page steps back so the next load-more asks
                // for the same page again. For example, a load-more to page 3 that returns nothing
                // sets page to 2, and the next swipe requests 3 again.
                if (ListUtils.getSize(dataList) <= 0) {
                    page--;
                    showToast("暂无更多数据");
                }
            }
            list.addAll(dataList);
            billDetailsAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
        }
        // Called after both success and error replies, so the refresh or load-more indicator stops
        // either way.
        plv_bill.onCompletedSucceed();
    }

    @OnClick({R.id.imgv_back})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(PtrLayout ptr) {
        page = 1;
        member.payLog(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    @Override
    public void onLoadMore(PtrLayout ptr) {
        // The page is advanced before the request; onHttpSucceed undoes the step if that page
        // comes back empty.
        page++;
        member.payLog(getUserInfo().get("m_id"), String.valueOf(page), this);
    }

    private class BillDetailsAdapter extends BaseAdapter{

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
            ViewHolder mHolder;
            // View-holder reuse: a row view is inflated and its holder injected only when no
            // recycled view is passed in; otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_bill, parent, false);
                ViewUtils.inject(mHolder, convertView);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> item = getItem(position);
            mHolder.tv_type.setText(getStr(item.get("type")));
            mHolder.tv_date.setText(DateUtils.showDateY_M_d(item.get("create_time")));

            String finance_type = getItem(position).get("finance_type");
            // finance_type "1" gives a plus sign and any other value a minus, and the unit comes
            // from getNorm; finance_type "2", money "10" and type "4" therefore show "-10色币".
            mHolder.tv_money.setText((finance_type.equals("1")? "+":"-")+item.get("money")+getNorm(item.get("type")));

            return convertView;
        }

        /**
         * Maps a bill type to its unit: types "1" to "3" use 元, "4" to "7" use 色币, and any other
         * code gives an empty string, so the amount shows with no unit.
         */
        private String getNorm(String type) {
            String name = "";
            switch (type) {
                case "1":
                    name = "元";
                    break;
                case "2":
                    name = "元";
                    break;
                case "3":
                    name = "元";
                    break;
                case "4":
                    name = "色币";
                    break;
                case "5":
                    name = "色币";
                    break;
                case "6":
                    name = "色币";
                    break;
                case "7":
                    name = "色币";
                    break;
            }
            return name;
        }

        /**
         * Maps a bill type to the row's label; any code outside "1" to "7" gives an empty label.
         */
        private String getStr(String type) {
            String name = "";
            switch (type) {
                case "1":
                    name = "色币提现";
                    break;
                case "2":
                    name = "色币充值";
                    break;
                case "3":
                    name = "商品支付";
                    break;
                case "4":
                    name = "打赏收入";
                    break;
                case "5":
                    name = "打赏支出";
                    break;
                case "6":
                    name = "礼物赠送";
                    break;
                case "7":
                    name = "礼物支出";
                    break;
            }
            return name;
        }

        /**
         * Holds one row's three text views, filled by ViewUtils.inject from their ids, so getView
         * skips the lookups when a row is reused.
         */
        private class ViewHolder{

            @ViewInject(R.id.tv_type)
            private TextView tv_type;

            @ViewInject(R.id.tv_date)
            private TextView tv_date;

            @ViewInject(R.id.tv_money)
            private TextView tv_money;
        }
    }
}
