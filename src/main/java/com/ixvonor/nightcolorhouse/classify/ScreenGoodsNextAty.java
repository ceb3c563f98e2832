/*
 * Shows a paged goods list for the category ids and keywords passed in the starting Intent, with
 * sort buttons, a list/grid switch and a right-side filter dialog for brand and video. Every query
 * goes through Index.goodsList with this activity as callback, sending m_id, both category ids,
 * keywords, sort, brand_id, is_movie and the page p. onHttpSucceed then updates the cart badge,
 * brandList and goodsList. Page 1 replaces goodsList and later pages append to it, while p is
 * stepped back when a later page fails or comes back empty. Both goods adapters read the same
 * goodsList, and change() shows and refreshes whichever view isList selects.
 */
package com.ixvonor.nightcolorhouse.classify;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.android.widget.FButton;
import com.android.widget.MeasureGridView;
import com.android.widget.MeasureListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.good.CartAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.index.SearchGoodAty;
import com.ixvonor.nightcolorhouse.utils.NoDoubleClickUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own radio-group, pull-to-refresh and load-more listener, so each reload path sends
 * the same goodsList request and ends in the same onHttpSucceed handler.
 */
public class ScreenGoodsNextAty extends BaseAty implements RadioGroup.OnCheckedChangeListener, PtrLayout.OnRefreshListener, PtrLayout.OnLoadMoreListener {
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.radio3)
    private RadioButton radio3;
    @ViewInject(R.id.tvCartNum)
    private TextView tvCartNum;
    @ViewInject(R.id.tv_search_copy)
    private TextView tv_search_copy;
    @ViewInject(R.id.ckbox_switch)
    private CheckBox ckbox_switch;
    @ViewInject(R.id.mlv_good)
    private MeasureListView mlv_good;
    @ViewInject(R.id.mgv_good)
    private MeasureGridView mgv_good;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    /**
     * Category ids read from the Intent in initialize; either stays null when its extra is absent
     * and is passed on as is.
     */
    private String fir_g_t_id;
    private String sec_g_t_id;
    private Index index;
    private ScreenGoodsAdapter screenGoodsAdapter;
    private ScreenGoodsGridAdapter screenGoodsGridAdapter;
    private String keywords;
    /**
     * Sort code sent with each query: "1" or "4" from the first two radio buttons, "2" or "3" from
     * radio3; null until one of them sets it.
     */
    private String sort;
    /**
     * Member id for the query, re-read in onResume; an empty string for a guest.
     */
    private String m_id;
    /**
     * Current page, starting at 1. Reset to 1 by each new query and refresh, raised by load-more
     * and lowered again when that page fails or is empty.
     */
    private int p;
    /**
     * brand_id and is_movie are set only by the dialog's finish button and stay null until it is
     * first pressed.
     */
    private String brand_id;
    private String is_movie;
    private Holder holder;
    private Dialog dialog;
    /**
     * Shared by both goods adapters, so they always show the same rows.
     */
    List<Map<String, String>> goodsList = new ArrayList<>();
    List<Map<String, String>> brandList = new ArrayList<>();
    private BrandAdapter brandAdapter;
    /**
     * true shows the list view, false the grid view.
     */
    private boolean isList = true;
    /**
     * Position in brandList of the brand picked in the dialog, or -1 for none. It is a position,
     * not an id, so onHttpSucceed remaps it whenever brandList is replaced.
     */
    private int choice = -1;
    private boolean isAll = false;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_screen_goods_next;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        index = new Index();
        screenGoodsAdapter = new ScreenGoodsAdapter();
        screenGoodsGridAdapter = new ScreenGoodsGridAdapter();
        mlv_good.setAdapter(screenGoodsAdapter);
        mgv_good.setAdapter(screenGoodsGridAdapter);
        fir_g_t_id = getIntent().getStringExtra("fir_g_t_id");
        sec_g_t_id = getIntent().getStringExtra("sec_g_t_id");
        keywords = getIntent().getStringExtra("keywords");
        // Shows the passed keywords in the search box, blank when there are none.
        tv_search_copy.setText(keywords != null ? keywords : "");
        radioGroup.setOnCheckedChangeListener(this);
        ((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
        change();
        ptrsv.setOnRefreshListener(this);
        ptrsv.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after initialize and on each return to the screen, so page 1 is reloaded with the
        // current login state and the cart badge is refreshed, for example after coming back from
        // CartAty.
        getM_id();
        showLoadingDialog(LoadingMode.DIALOG);
        p = 1;
        index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), this);
    }

    private void getM_id() {
        if (isLogin()) {
            m_id = getUserInfo().get("m_id");
        } else {
            m_id = "";
        }
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // Expects an object with code, message and data; data holds goods_list, cart_num and
        // brand_list.
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(json.get("data"));
            ArrayList<Map<String, String>> dataList = JsonUtils.parseJSONArrayToMapList(data.get("goods_list"));
            // The badge shows the count only when it is above zero; zero hides it.
            if (Integer.parseInt(data.get("cart_num")) > 0) {
                tvCartNum.setVisibility(View.VISIBLE);
                tvCartNum.setText(data.get("cart_num"));
            } else {
                tvCartNum.setVisibility(View.GONE);
            }
            // The brand list is replaced on every successful response, page 1 or later, so the
            // filter dialog always shows the brands from the latest reply, redrawn when open.
            // choice follows the chosen brand to its new position, or is cleared when it is gone.
            Map<String, String> chosen = choice >= 0 ? brandList.get(choice) : null;
            brandList.clear();
            brandList.addAll(JsonUtils.parseJSONArrayToMapList(data.get("brand_list")));
            choice = brandList.indexOf(chosen);
            if (brandAdapter != null) brandAdapter.notifyDataSetChanged();
            // Page 1 replaces the list. On a later page an empty result steps p back: load-more
            // moves p from 2 to 3, page 3 returns nothing, p goes back to 2, and the next pull
            // asks for page 3 again. A fixed notice is shown.
            if (p == 1) {
                goodsList.clear();
            } else {
                if (ListUtils.getSize(dataList) <= 0) {
                    p--;
                    showToast("\u6682\u65e0\u66f4\u591a\u6570\u636e");
                }
            }

            // Appends even when dataList is empty, then change() redraws only the visible view.
            goodsList.addAll(dataList);
            change();
        } else {
            // On any other code the server message is shown and a load-more step is undone, so a
            // failed page 3 leaves p at 2; a failed page 1 keeps p at 1.
            showToast(message);
            if (p > 1)
                p--;
        }
        // Reached on both branches, so the refresh or load-more indicator stops either way.
        ptrsv.onCompletedSucceed();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only radio1 and radio2 are handled here. radio3 is driven by onClick so that a repeated
        // tap can flip its direction. Both cases restore radio3's neutral icon and restart from
        // page 1.
        switch (checkedId) {
            case R.id.radio1:
                sort = "1";
                radio3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fenlei_jiage, 0);
                showLoadingDialog(LoadingMode.DIALOG);
                p = 1;
                index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), this);
                break;
            case R.id.radio2:
                sort = "4";
                radio3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fenlei_jiage, 0);
                showLoadingDialog(LoadingMode.DIALOG);
                p = 1;
                index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), this);
                break;
        }
    }


    @OnClick({R.id.imgv_back, R.id.framlay_cart, R.id.radio3, R.id.tv_search_copy, R.id.ckbox_switch, R.id.tv_screen})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.framlay_cart:
                startActivity(CartAty.class, null);
                break;
            case R.id.radio3:
                // A first tap from any other sort gives "2" with one icon. Each later tap flips
                // between "3" and "2" and swaps the icon to match.
                if (!sort.equals("2")) {
                    sort = "2";
                    radio3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fenlei_jiage_shang, 0);
                } else {
                    sort = "3";
                    radio3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fenlei_jiage_xia, 0);
                }
                showLoadingDialog(LoadingMode.DIALOG);
                p = 1;
                index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), this);
                break;
            case R.id.tv_search_copy:
                startActivity(SearchGoodAty.class, null);
                break;
            case R.id.ckbox_switch:
                // The check box toggles itself on click; setChecked(isList) then pins it to isList
                // so the two cannot drift apart.
                isList = !isList;
                ckbox_switch.setChecked(isList);
                change();
                break;
            case R.id.tv_screen:
                showScreenDialog();
                break;
        }
    }

    /**
     * The hidden adapter is not notified; it catches up when a later switch makes its view visible
     * and calls this again.
     */
    public void change() {
        if (isList) {
            mgv_good.setVisibility(View.GONE);
            mlv_good.setVisibility(View.VISIBLE);
            screenGoodsAdapter.notifyDataSetChanged();
        } else {
            mlv_good.setVisibility(View.GONE);
            mgv_good.setVisibility(View.VISIBLE);
            screenGoodsGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog, its listeners and brandAdapter are built on the first call only. Later calls
     * reuse them, so check boxes and choice keep their state between openings.
     */
    private void showScreenDialog() {
        if (dialog == null) {
            holder = new Holder();
            dialog = new Dialog(this, R.style.dialog_cover);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_screen_goods, null);
            ViewUtils.inject(holder, view);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.RIGHT);
            // The window is 80% of the screen width and full height, anchored
            // to the right edge. For example, a 1080px-wide screen gives an 864px panel.
            dialogWindow.setLayout((int) (ScreenUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.MATCH_PARENT);
            // brandAdapter exists only from the dialog's first opening, which is why onHttpSucceed
            // checks it for null.
            brandAdapter = new BrandAdapter();
            holder.mgv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // One brand at a time: the tapped position replaces choice, and the redraw
                    // unchecks the rest.
                    choice = position;
                    brandAdapter.notifyDataSetChanged();
                }
            });
            holder.mgv_brand.setAdapter(brandAdapter);
            holder.fbtn_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reset clears the picks inside the dialog only. Nothing is queried, and
                    // brand_id and is_movie keep their values until finish is pressed.
                    choice = -1;
                    brandAdapter.notifyDataSetChanged();
                    holder.cbox_video.setChecked(false);
                }
            });
            holder.cbox_fenlei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isAll = holder.cbox_fenlei.isChecked();
                    brandAdapter.notifyDataSetChanged();
                }
            });
            holder.linlay_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // is_movie is "1" when the video box is checked and "0" otherwise. brand_id is
                    // read from the chosen brand's map, or is "" for none. The query then restarts
                    // from page 1 with these filters.
                    is_movie = holder.cbox_video.isChecked() ? "1" : "0";
                    if (choice >= 0) {
                        brand_id = brandList.get(choice).get("brand_id");
                    } else {
                        brand_id = "";
                    }
                    dialog.dismiss();
                    showLoadingDialog(LoadingMode.DIALOG);
                    p = 1;
                    index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), ScreenGoodsNextAty.this);
                }
            });
        }
        // Redrawn on every opening so the grid matches the latest brandList and the current
        // choice.
        brandAdapter.notifyDataSetChanged();
        dialog.show();
    }

    @Override
    public void onRefresh(PtrLayout ptrLayout) {
        p = 1;
        index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), this);
    }

    @Override
    public void onLoadMore(PtrLayout ptrLayout) {
        // p is raised before the request; onHttpSucceed lowers it again if the page is empty or
        // the call fails.
        p++;
        index.goodsList(m_id, fir_g_t_id, sec_g_t_id, keywords, sort, brand_id, is_movie, String.valueOf(p), this);
    }

    /**
     * List rows over goodsList. Changes to goodsList are shown only after change() notifies the
     * visible adapter.
     */
    private class ScreenGoodsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(goodsList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycles row views: a new row is inflated and its views injected once, then the
            // Holder is reused through the tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(ScreenGoodsNextAty.this).inflate(R.layout.item_screen_goods, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final Map<String, String> data = getItem(position);
            // The listener is set again on every bind because a recycled row may now show another
            // item, and data is captured per bind. NoDoubleClickUtils filters repeated taps before
            // the detail screen opens with goods_id.
            holder.linlay_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id", data.get("goods_id"));
                        startActivity(NormalGoodDetailAty.class, bundle);
                    }
                }
            });
            // Falls back to ic_default when the logo fails to load.
            Picasso.with(ScreenGoodsNextAty.this).load(data.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
            holder.tv_good_name.setText(data.get("goods_name"));
            holder.tv_now_price.setText("¥" + data.get("goods_price"));
            holder.tv_sale_num.setText("销量：" + data.get("sale") + "笔 | 评价" + data.get("comment_num") + "条");
            // Each badge shows only when its flag is "1"; any other value hides it.
            holder.tv_new.setVisibility(data.get("is_new").equals("1") ? View.VISIBLE : View.GONE);
            holder.tv_hot.setVisibility(data.get("is_hot").equals("1") ? View.VISIBLE : View.GONE);
            holder.tv_great.setVisibility(data.get("is_best").equals("1") ? View.VISIBLE : View.GONE);
            holder.tv_media.setVisibility(data.get("is_movie").equals("1") ? View.VISIBLE : View.GONE);
            holder.tv_send.setVisibility(data.get("is_postage").equals("1") ? View.VISIBLE : View.GONE);
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.imgv_left)
            private ImageView imgv_left;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_new)
            private TextView tv_new;
            @ViewInject(R.id.tv_hot)
            private TextView tv_hot;
            @ViewInject(R.id.tv_great)
            private TextView tv_great;
            @ViewInject(R.id.tv_media)
            private TextView tv_media;
            @ViewInject(R.id.tv_now_price)
            private TextView tv_now_price;
            @ViewInject(R.id.tv_sale_num)
            private TextView tv_sale_num;
            @ViewInject(R.id.linlay_goods)
            private LinearLayout linlay_goods;
            @ViewInject(R.id.tv_send)
            private TextView tv_send;
        }
    }

    /**
     * Grid cells over the same goodsList, with fewer fields than a list row and the whole cell as
     * the tap target.
     */
    private class ScreenGoodsGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(goodsList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ScreenGoodsNextAty.this).inflate(R.layout.item_new_good_add_grid, viewGroup, false);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final Map<String, String> data = getItem(position);
            // Set on every bind for the same reason as in the list rows, so a recycled cell opens
            // the item it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NoDoubleClickUtils.isDoubleClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id", data.get("goods_id"));
                        startActivity(NormalGoodDetailAty.class, bundle);
                    }
                }
            });
            Picasso.with(ScreenGoodsNextAty.this).load(data.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_ico);
            holder.tv_name.setText(data.get("goods_name"));
            holder.tv_price.setText("¥" + data.get("goods_price"));
            holder.tv_comment_sale.setText("销量：" + data.get("sale") + "笔 | 评价" + data.get("comment_num") + "条");
            return view;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
            @ViewInject(R.id.imgv_cart)
            private ImageView imgv_cart;
            @ViewInject(R.id.tv_name)
            private TextView tv_name;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
            @ViewInject(R.id.tv_comment_sale)
            private TextView tv_comment_sale;
        }
    }

    /**
     * Views of the filter dialog, filled once in showScreenDialog; separate from the adapters' own
     * Holder classes.
     */
    private class Holder {
        @ViewInject(R.id.mgv_brand)
        private MeasureGridView mgv_brand;
        @ViewInject(R.id.fbtn_reset)
        private FButton fbtn_reset;
        @ViewInject(R.id.tv_goods_num)
        private TextView tv_goods_num;
        @ViewInject(R.id.cbox_fenlei)
        private CheckBox cbox_fenlei;
        @ViewInject(R.id.linlay_finish)
        private LinearLayout linlay_finish;
        @ViewInject(R.id.cbox_video)
        private CheckBox cbox_video;
    }

    /**
     * Brand choices for the dialog grid, backed by brandList.
     */
    private class BrandAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(brandList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return brandList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_brand, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.cbox_brand.setText(getItem(position).get("brand_name"));
            // The check state comes from choice, not from the check box, so after each redraw only
            // the row at choice is checked, and none when choice is -1.
            holder.cbox_brand.setChecked(position == choice);
            return convertView;
        }

        class Holder {
            @ViewInject(R.id.cbox_brand)
            private CheckBox cbox_brand;
        }
    }
}
