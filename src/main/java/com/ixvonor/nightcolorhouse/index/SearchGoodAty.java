/*
 * Shows a search screen with hot keywords from the server in a grid and the locally stored search
 * history in a list, and opens the goods screen for the chosen keyword. Hot words come from an
 * asynchronous request whose JSON reply arrives in onHttpSucceed, which fills data and redraws the
 * grid. History is re-read from the local history table in onHttpRequest, on pull-to-refresh and
 * on every resume after the first. Each way of starting a search (submitting typed text, tapping a
 * hot word, tapping a history row) first inserts the keyword into the history table, then starts
 * ScreenGoodsAty with a "keywords" extra.
 */
package com.ixvonor.nightcolorhouse.index;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseActivity;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.MeasureListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.classify.ScreenGoodsAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.utils.DataBaseUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.List;
import java.util.Map;

/**
 * 搜索商品
 */
public class SearchGoodAty extends BaseActivity {


    @ViewInject(R.id.mgv_history)
    private MeasureGridView mgv_history;

    @ViewInject(R.id.lv_history)
    private MeasureListView lv_history;

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;

    @ViewInject(R.id.etxt_search_copy)
    private EditText etxt_search_copy;

    /**
     * Hot keyword rows from the last reply with code "200", each read by its "key_words" key; it
     * stays null until such a reply arrives.
     */
    private List<Map<String, String>> data;
    /**
     * Rows of the history table, read by their "content" and "_id" keys; each query replaces the
     * list, while the clear button and the per-row delete change it in place.
     */
    private List<Map<String, String>> history;
    private HotAdapter hotAdapter;
    private HistoryAdapter historyAdapter;
    private Index index;
    private DataBaseUtils databaseUtils;
    /**
     * False until the first onResume finishes, so that first resume does no reload of its own;
     * every later resume, such as returning from a search, refetches hot words and history.
     */
    private boolean isOnResume;


    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_search_good;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        index = new Index();
        databaseUtils = new DataBaseUtils(this);
        hotAdapter = new HotAdapter();
        historyAdapter = new HistoryAdapter();
        // The grid gets the hot-word adapter and the list gets the history adapter; both read the
        // activity's fields directly, so a field must be replaced before its adapter is notified.
        mgv_history.setAdapter(hotAdapter);
        lv_history.setAdapter(historyAdapter);
        //历史搜索点击事件
        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i of the list is history.get(i), because the history adapter binds row i
                // from that same index.
                String key_words = history.get(i).get("content");
                //保存历史
                ContentValues values = new ContentValues();
                values.put("content", key_words);
                // The chosen entry is inserted into the history table again before the search
                // opens.
                databaseUtils.insert(DataBaseUtils.TABLE_HISTORY, values);

                Bundle bundle = new Bundle();
                bundle.putString("keywords", key_words);
                startActivity(ScreenGoodsAty.class, bundle);
            }
        });

        //刷新监听
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                index.hotWord(SearchGoodAty.this);
                // The history list is replaced right after the hot-word request is sent, and its
                // adapter is told at once, whatever the hot-word reply.
                history = databaseUtils.query("select * from " + DataBaseUtils.TABLE_HISTORY);
                historyAdapter.notifyDataSetChanged();
            }
        });

        //搜索框键盘搜索响应
        etxt_search_copy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is accepted too, so an enter key that sends no search action still
                // starts a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    //隐藏软键盘
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    //插入数据库
                    ContentValues values = new ContentValues();
                    // The text is stored as typed, so an empty field still adds a history row and
                    // searches with an empty keyword.
                    values.put("content", etxt_search_copy.getText().toString());
                    databaseUtils.insert(DataBaseUtils.TABLE_HISTORY, values);

                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", etxt_search_copy.getText().toString());
                    startActivity(ScreenGoodsAty.class, bundle);
                }
                // True is returned for every action, so the editor does no default handling even
                // for actions other than search.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the work of onHttpRequest: hot words are refetched and history is re-queried.
        if (isOnResume){
            index.hotWord(this);
            history = databaseUtils.query("select * from " + DataBaseUtils.TABLE_HISTORY);
            historyAdapter.notifyDataSetChanged();
        }
        isOnResume = true;
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // The loading dialog covers the content until the base class handles the hot-word reply.
        showLoadingDialog(LoadingMode.CONTENT);
        index.hotWord(this);
        history = databaseUtils.query("select * from " + DataBaseUtils.TABLE_HISTORY);
        historyAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.tv_cancel, R.id.tv_clear})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel://取消
                finish();
                break;

            case R.id.tv_clear://清空搜索历史
                // Rows are removed from the table, and the in-memory list is cleared in place, so
                // the adapter shows nothing without a new query.
                databaseUtils.delete("delete from " + DataBaseUtils.TABLE_HISTORY);
                history.clear();
                historyAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);

        //结束刷新
        ptrsv.onCompletedSucceed();

        Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
        final String code = map.get("code");
        String message = map.get("message");
        // Only code "200" replaces the hot words; any other code leaves the old grid and shows the
        // server's message as a toast.
        if (code.equals("200")) {
            data = JsonUtils.parseJSONArrayToMapList(map.get("data"));
            hotAdapter.notifyDataSetChanged();
            // The history adapter is notified where history is queried, and again here.
            historyAdapter.notifyDataSetChanged();
        }else {
            showToast(message);
        }
    }

    private class HotAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The row count comes from data, which the reply replaces.
            return ListUtils.getSize(data);
        }

        @Override
        public Object getItem(int i) {
            // No item or id is provided, and the row click handlers read data and history by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(SearchGoodAty.this).inflate(R.layout.item_hot_search, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The click listener is set again on each bind, because a recycled view still holds
            // the listener of its previous row; the captured position is looked up in data when
            // the tap happens.
            holder.tv_name.setText(data.get(i).get("key_words"));//热门标记
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String key_words = data.get(i).get("key_words");
                    //插入到搜索历史
                    ContentValues values = new ContentValues();
                    values.put("content", key_words);
                    databaseUtils.insert(DataBaseUtils.TABLE_HISTORY, values);

                    Bundle bundle = new Bundle();
                    bundle.putString("keywords", key_words);
                    startActivity(ScreenGoodsAty.class, bundle);
                }
            });

            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
        }
    }


    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(history);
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(SearchGoodAty.this).inflate(R.layout.item_search_history, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The map is captured so that the delete handler uses this row's "_id" even though it
            // removes from the list by position.
            final Map<String, String> map = history.get(i);
            holder.tv_name.setText(map.get("content"));//搜索历史记录
            holder.imgv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is dropped from memory by position and from the table by its "_id",
                    // and the adapter is then notified so the list shrinks at once.
                    history.remove(i);
                    databaseUtils.delete("delete from " + DataBaseUtils.TABLE_HISTORY + " where _id =" + map.get("_id"));
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.imgv_delete)
            private ImageView imgv_delete;

        }
    }


}
