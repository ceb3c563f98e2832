/*
 * Shows a two-column category browser: a left list of top-level categories and, on the right, one
 * section whose grid holds the chosen category's subcategories. Each onResume requests the
 * category tree through Index.goodsTypeList, and onHttpSucceed refills the shared fields LeftList,
 * list and itemTitle. The three adapters read these fields directly, so every change to them is
 * followed by notifyDataSetChanged. The left column picks which category's "sec_g_t_list" fills
 * list, and tapping a grid cell opens ScreenGoodsNextAty for that subcategory.
 */
package com.ixvonor.nightcolorhouse.classify;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;
import com.ixvonor.nightcolorhouse.utils.NoDoubleClickUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.UnReadMessageReceiverUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassifyFgt extends BaseFragment {

    @ViewInject(R.id.lv_Left)
    private ListView lv_Left;
    @ViewInject(R.id.linlay_title_copy)
    private LinearLayout linlay_title_copy;
    @ViewInject(R.id.lv_classify)
    private ListView lv_classify;
    @ViewInject(R.id.tv_message_circle_copy)
    private TextView tv_message_circle_copy;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private LeftClassifyAdapter leftClassifyAdapter;
    private ClassifyAdapter classifyAdapter;
    private GoodsAdapter goodsAdapter;
    /**
     * Top-level categories from the last successful reply; each map carries goods_type_name and a
     * JSON array string under sec_g_t_list.
     */
    List<Map<String, String>> LeftList = new ArrayList<>();
    /**
     * Subcategories of the category at index, parsed from its sec_g_t_list; it backs the grid and
     * its click handler.
     */
    List<Map<String, String>> list = new ArrayList<>();
    /**
     * Name of the selected category, shown as the right section's heading.
     */
    private String itemTitle;

    /**
     * Position of the selected left row; LeftClassifyAdapter checks only the box at this position.
     */
    private int index = 0;
    private Index indexHttp;
    /**
     * Registered in initialize and unregistered in onDestroy, so it lives as long as the fragment.
     */
    private UnReadMessageReceiverUtils unReadMessageReceiverUtils;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_classify;
    }

    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        //修改状态栏为全透明
        StatusBarUtils.setStatusBarTranslucent(getActivity(), linlay_title_copy);

        unReadMessageReceiverUtils = new UnReadMessageReceiverUtils(getActivity());
        unReadMessageReceiverUtils.addRegistUnReadMessageReceiver(tv_message_circle_copy);

        indexHttp = new Index();
        leftClassifyAdapter = new LeftClassifyAdapter();
        classifyAdapter = new ClassifyAdapter();
        goodsAdapter = new GoodsAdapter();
        lv_Left.setAdapter(leftClassifyAdapter);
        // ClassifyAdapter reports zero rows only when LeftList is empty, which is when this empty
        // view shows.
        lv_classify.setEmptyView(tv_empty);
        lv_Left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index must be stored before notifying, since the left rows compare against
                // it to set their checked state; then list and itemTitle are rebuilt from the
                // tapped category and the right side is refreshed.
                index = position;
                leftClassifyAdapter.notifyDataSetChanged();
                list.clear();
                list.addAll(JsonUtils.parseJSONArrayToMapList(LeftList.get(index).get("sec_g_t_list")));
                itemTitle=LeftList.get(index).get("goods_type_name");
                classifyAdapter.notifyDataSetChanged();
            }
        });
        lv_classify.setAdapter(classifyAdapter);
        // Full-content loading for the first display; later resumes use the dialog mode instead,
        // through isFirst.
        showLoadingDialog(LoadingMode.CONTENT);
    }

    /**
     * The first onResume comes right after initialize has already shown the content loader, so
     * only later resumes show the loading dialog.
     */
    boolean isFirst = true;

    @Override
    public void onResume() {
        super.onResume();
        //白色主题字体
        StatusBarUtils.setStatusBarFontColor(getActivity(),false);
        if (isFirst) {
            isFirst = false;
        } else {
            showLoadingDialog(LoadingMode.DIALOG);
        }
        if (isLogin()) {
            // A logged-in user's m_id is sent; logged-out users send an empty id.
            indexHttp.goodsTypeList(getUserInfo().get("m_id"), this);
        } else {
            indexHttp.goodsTypeList("", this);
        }
        // The unread badge is refreshed on every resume from MessageUtils, not from this reply.
        tv_message_circle_copy.setVisibility(MessageUtils.getInstance().isHaveUnread()?View.VISIBLE:View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unReadMessageReceiverUtils.unRegistUnReadMessageReceiver();
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Only code "200" is parsed further; any other code just shows the returned message as a
        // toast and keeps the current lists.
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));

            //返回当前未读消息数
            String not_read_msg = data.get("not_read_msg");
            // not_read_msg is only logged; the badge is driven elsewhere.
            Log.i("RRL", "not_read_msg:" + not_read_msg);

            LeftList.clear();
            LeftList.addAll(JsonUtils.parseJSONArrayToMapList(data.get("goods_type")));
            // Cleared before the size check so that a reply with no categories leaves the right
            // side empty rather than stale.
            list.clear();
            if (ListUtils.getSize(LeftList)>0){
                // index is kept across reloads, so the left column stays on the category the user
                // picked before the refresh, unless the reload has fewer categories: then it goes
                // back to the first.
                if (index >= ListUtils.getSize(LeftList)) index = 0;
                list.addAll(JsonUtils.parseJSONArrayToMapList(LeftList.get(index).get("sec_g_t_list")));
                itemTitle=LeftList.get(index).get("goods_type_name");
            }
            leftClassifyAdapter.notifyDataSetChanged();
            classifyAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
        }
    }

    @OnClick({R.id.tv_sign_copy, R.id.framlay_message_copy})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_copy:
                DialogUtils.showSignDialog(this);
                break;
            case R.id.framlay_message_copy:
                startActivity(MessageCenterAty.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * One checkbox row per category; the checked state comes from index on each bind, not from the
     * box being tapped.
     */
    private class LeftClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(LeftList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return LeftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_classify_left, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Map<String, String> data = getItem(position);
            holder.cbox_item.setText(data.get("goods_type_name"));
            // With index 2, only row 2 is checked and every recycled row is unchecked.
            holder.cbox_item.setChecked(index == position);
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.cbox_item)
            private CheckBox cbox_item;
        }
    }

    /**
     * Has one row when LeftList is non-empty and none otherwise; that single row holds the heading
     * and the whole subcategory grid.
     */
    private class ClassifyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(LeftList)> 0 ? 1 : 0;
        }

        @Override
        public Map<String, String> getItem(int position) {
            // Returns a subcategory from list, not a section; only position 0 is ever requested.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_classify, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // For a category named "A", the heading reads "A专区".
            holder.tv_title.setText(itemTitle+"专区");
            // Setting the adapter on every bind makes the grid re-read list whenever this adapter
            // is notified.
            holder.mgv_goods.setAdapter(goodsAdapter);
            holder.mgv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the grid cell, indexing list; repeated quick taps are
                    // dropped by NoDoubleClickUtils. The subcategory's parent_id goes out as
                    // fir_g_t_id and its goods_type_id as sec_g_t_id.
                    if (!NoDoubleClickUtils.isDoubleClick()){
                        Bundle bundle = new Bundle();
                        bundle.putString("fir_g_t_id",list.get(position).get("parent_id"));
                        bundle.putString("sec_g_t_id", list.get(position).get("goods_type_id"));
                        startActivity(ScreenGoodsNextAty.class, bundle);
                    }
                }
            });
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.tv_title)
            private TextView tv_title;
            @ViewInject(R.id.mgv_goods)
            private MeasureGridView mgv_goods;
        }
    }

    /**
     * One grid cell per entry in list, showing the subcategory icon and name.
     */
    private class GoodsAdapter extends BaseAdapter {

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
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_classify_goods, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Map<String, String> data = getItem(position);
            // Picasso is called only for a non-empty icon URL, and it falls back to ic_default if
            // loading fails.
            if (data.get("goods_type_icon").length() > 0) {
                Picasso.with(getActivity()).load(data.get("goods_type_icon")).error(R.drawable.ic_default).into(holder.iv_goods_icon);
            }
            holder.tv_goods_name.setText(data.get("goods_type_name"));
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.iv_goods_icon)
            private ImageView iv_goods_icon;
            @ViewInject(R.id.tv_goods_name)
            private TextView tv_goods_name;
        }

    }
}
