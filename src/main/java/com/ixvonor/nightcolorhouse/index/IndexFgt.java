/*
 * Builds the home screen: on its first request it asks the server for an upgrade check and for
 * page p of the index data, and onHttpSucceed tells the two replies apart by their URL. The index
 * reply replaces the shared lists (advert_list, goods_type, promote_list, top_goods_type,
 * goods_list), which the banner holders and the three adapters read straight from the fields, so
 * each list is assigned before its adapter is notified. Pull-to-refresh resets p to 1 and
 * load-more increments it; page 1 replaces goods_list while later pages append to it. Taps on
 * banners, menu cells, floors and goods open listing or detail screens, passing ids in a Bundle.
 */
package com.ixvonor.nightcolorhouse.index;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.BaseFragment;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.utils.UpdateUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.banner.ConvenientBanner;
import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.android.widget.banner.listener.OnItemClickListener;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.classify.ScreenGoodsAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Index;
import com.ixvonor.nightcolorhouse.http.Upgrade;
import com.ixvonor.nightcolorhouse.index.message.MessageCenterAty;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.mine.integral.IntegralShopAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.MessageUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.UnReadMessageReceiverUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 主页
 */

public class IndexFgt extends BaseFragment implements OnItemClickListener {
    /**
     * Pull-to-refresh scroll container: its vertical offset drives the title bar colour, and its
     * refresh and load-more callbacks drive the paging through p.
     */
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    /**
     * Request helper for the index data; the fragment passes itself as the callback, so replies
     * arrive in onHttpSucceed.
     */
    private Index index;
    private Upgrade upgrade;
    @ViewInject(R.id.banner)
    private ConvenientBanner banner;
    @ViewInject(R.id.banner_menu)
    private ConvenientBanner banner_menu;
    /**
     * Read by position both in onItemClick and in BannerHolder.UpdateUI, so it must be the same
     * list handed to banner.setPages in initBanner.
     */
    private List<Map<String, String>> advert_list;
    private List<Map<String, String>> goods_type;
    /**
     * goods_type cut into pages of at most ten entries; each inner list becomes one GridView page
     * of banner_menu.
     */
    private List<List<Map<String, String>>> bannerMenuList;
    @ViewInject(R.id.tv_hour)
    private TextView tv_hour;
    @ViewInject(R.id.tv_minutes)
    private TextView tv_minutes;
    @ViewInject(R.id.tv_second)
    private TextView tv_second;
    @ViewInject(R.id.lv_hot)
    private LinearListView lv_hot;
    @ViewInject(R.id.lv_types_good)
    private LinearListView lv_types_good;
    @ViewInject(R.id.mgv_good)
    private MeasureGridView mgv_good;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.tv_message_circle)
    private TextView tv_message_circle;
    /**
     * Start and end strings from the index reply, handed together with the three countdown
     * TextViews to DateUtils.showSecondKillTime.
     */
    private String promote_start_time;
    private String promote_end_time;
    /**
     * Backs both HotGoodAdapter and the lv_hot click handler, so a row position and a click
     * position refer to the same entry.
     */
    private List<Map<String, String>> promote_list;
    private HotGoodAdapter hotGoodAdapter;
    private TypesGoodAdapter typesGoodAdapter;
    private VeryGoodAdapter veryGoodAdapter;
    /**
     * Each entry also carries its own goods_list as a JSON array string, parsed again by
     * TypesGoodAdapter each time a floor row is bound.
     */
    private List<Map<String, String>> top_goods_type;
    /**
     * Page number sent with every index request as a string; starts at 1, is reset to 1 by refresh
     * and raised by one on each load-more.
     */
    private int p = 1;
    /**
     * Starts as an empty list so the grid shows no items before the first reply; a page-1 reply
     * replaces it and later pages are appended to it.
     */
    private List<Map<String, String>> goods_list = new ArrayList<>();
    private UnReadMessageReceiverUtils unReadMessageReceiverUtils;
    /**
     * Set from each index reply and only written to the log here; badge visibility comes from
     * MessageUtils in onResume instead.
     */
    private String not_read_msg;//未读消息数

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_index;
    }

    /**
     * Hides the default title bar, makes the status bar translucent over linlay_title, wires
     * scroll, refresh, load-more and click listeners, then attaches the adapters. The listeners
     * reference index before it is created below, which works because they only run on later user
     * gestures.
     */
    @Override
    protected void initialize() {
        super.initialize();
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(getActivity(), linlay_title);
        unReadMessageReceiverUtils = new UnReadMessageReceiverUtils(getActivity());
        ptrsv.setOnScrollChangeListener(new PtrScrollView.PScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int x, int y, int old_x, int old_y) {
                // The 260 dp range is converted to pixels for the screen density and passed with
                // the new and old y offsets, so AnimationUtils can set the title bar colour from
                // how far the page has scrolled.
                int height = ScreenUtils.dpToPx(260);
                AnimationUtils.scrollYToChanageAlph(y, old_y, height, linlay_title, Color.parseColor("#8FF0189D"));
            }
        });
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // The title bar is hidden while the pull-to-refresh header is in use.
                linlay_title.setVisibility(View.GONE);
                // Resetting to page 1 makes the reply replace goods_list rather than append to it.
                p = 1;
                index.index(getUserInfo().get("m_id"), p + "", IndexFgt.this);
            }
        });
        ptrsv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // Incremented before the request, so the reply sees p greater than 1 and appends;
                // after a refresh the first load-more sends "2", the next "3".
                p++;
                index.index(getUserInfo().get("m_id"), p + "", IndexFgt.this);
            }
        });
        // Created after the listeners above are set but before any request, since onHttpRequest
        // and the gesture callbacks both use these helpers.
        index = new Index();
        upgrade = new Upgrade();
        hotGoodAdapter = new HotGoodAdapter();
        typesGoodAdapter = new TypesGoodAdapter();
        veryGoodAdapter = new VeryGoodAdapter();
        lv_hot.setAdapter(hotGoodAdapter);
        lv_hot.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView linearListView, View view, int i, long l) {
                // Position i indexes promote_list, the same list HotGoodAdapter renders, so the
                // tapped row opens the matching goods detail.
                final Map<String, String> map = promote_list.get(i);
                Bundle bundle = new Bundle();
                bundle.putString("goods_id", map.get("goods_id"));
                startActivity(NormalGoodDetailAty.class, bundle);
            }
        });
        lv_types_good.setAdapter(typesGoodAdapter);
        mgv_good.setAdapter(veryGoodAdapter);
        // Registers a receiver that updates tv_message_circle; it is unregistered in onDestroy, so
        // the two calls stay paired over the fragment's life.
        unReadMessageReceiverUtils.addRegistUnReadMessageReceiver(tv_message_circle);

    }

    /**
     * Restarts banner auto-turning every time the fragment becomes visible, paired with
     * stopTurning in onStop. The unread badge is always hidden when logged out; otherwise
     * MessageUtils decides whether it shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatusBarUtils.setStatusBarFontColor(getActivity(), false);
        // Pages turn every 5000 ms.
        banner.startTurning(5000);
        if (!isLogin()) {
            tv_message_circle.setVisibility(View.INVISIBLE);
        } else
        tv_message_circle.setVisibility(MessageUtils.getInstance().isHaveUnread() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stopTurning();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unReadMessageReceiverUtils.unRegistUnReadMessageReceiver();
    }

    /**
     * Banner click callback: position indexes advert_list, and only a jump_type of "1" does
     * anything; any other value leaves the screen as it is.
     */
    @Override
    public void onItemClick(int position) {
        final Map<String, String> map = advert_list.get(position);
        if (map.get("jump_type").equals("1")) {//jump_type = 1，跳转到商品
            Bundle bundle = new Bundle();
            bundle.putString("goods_id", map.get("goods_id"));
            startActivity(NormalGoodDetailAty.class, bundle);
        }
    }

    /**
     * Shows the content loading dialog and fires both requests without waiting; their replies may
     * arrive in either order and are told apart in onHttpSucceed.
     */
    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        upgrade.upgrade(this);
        index.index(getUserInfo().get("m_id"), p + "", this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        // The request URL decides the branch below, matched by substring against the two endpoint
        // paths.
        String url = response.request().urlString();
        Map<String, String> responseMap = JsonUtils.parseJSONObjectToMap(result);
        String code = responseMap.get("code");
        String message = responseMap.get("message");
        // Only code "200" fills the screen. For any code the pull view is marked complete and the
        // dialogs are dismissed.
        if (code.equals("200")) {
            if (url.contains("Index/index")) {
                // The reply's data field is itself a JSON object string, so it is parsed a second
                // time into a flat map.
                Map<String, String> data = JsonUtils.parseJSONObjectToMap(responseMap.get("data"));
                not_read_msg = data.get("not_read_msg");
                Log.i("RRL","not_read_msg:"+not_read_msg);
                // The banner is rebuilt from the new list on every index reply.
                advert_list = JsonUtils.parseJSONArrayToMapList(data.get("advert_list"));
                initBanner(advert_list);
                goods_type = JsonUtils.parseJSONArrayToMapList(data.get("goods_type"));
                // initBannerMenus reads the goods_type field, so the assignment above must come
                // first.
                initBannerMenus();
                promote_start_time = data.get("promote_start_time");
                promote_end_time = data.get("promote_end_time");
                DateUtils.showSecondKillTime(promote_start_time, promote_end_time, tv_hour, tv_minutes, tv_second);
                // Unlike goods_list, the banner, menu, hot and floor lists are replaced from every
                // reply, including load-more pages.
                promote_list = JsonUtils.parseJSONArrayToMapList(data.get("promote_list"));
                // The adapters read the fields directly, so reassigning the list and then
                // notifying is enough to redraw.
                hotGoodAdapter.notifyDataSetChanged();
                top_goods_type = JsonUtils.parseJSONArrayToMapList(data.get("top_goods_type"));
                typesGoodAdapter.notifyDataSetChanged();
                // Page logic: with p = 1 the parsed list replaces goods_list; with p = 3 the third
                // page is added after the items of pages 1 and 2 already held.
                if (p == 1) {
                    goods_list = JsonUtils.parseJSONArrayToMapList(data.get("goods_list"));
                } else {
                    goods_list.addAll(JsonUtils.parseJSONArrayToMapList(data.get("goods_list")));
                }
                veryGoodAdapter.notifyDataSetChanged();

            } else if (url.contains("Upgrade/upgrade")) {
                Map<String, String> data = JsonUtils.parseJSONObjectToMap(responseMap.get("data"));
                if (url.contains("upgrade")) {
                    // The server's version code arrives as text and is compared as a long with the
                    // installed versionCode; for example server "12" against installed 11 shows
                    // the update dialog, while 11 or lower shows nothing. The text must be numeric
                    // for Long.parseLong to succeed.
                    String version_code = data.get("code");
                    String uri = data.get("uri");
                    String hint_message = data.get("message");
                    String name = data.get("name");
                    int versionCode = UpdateUtils.getVersionCode(getActivity());
                    if (Long.parseLong(version_code) > versionCode) {
                        UpdateUtils.showUpdateDialog(getActivity(), R.drawable.ic_logo, "夜色屋", uri, hint_message, true);
                    }
                }
            }
        }
        ptrsv.onCompletedSucceed();//刷新完成，成功
        // The Handler is bound to the looper of the calling thread and closes both dialogs 200 ms
        // after the reply; handleMessage does not read the message's what value.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dismissLoadingDialog();
                dismissErrorDialog();
            }
        }.sendEmptyMessageDelayed(111, 200);
    }

    /**
     * Hands the advert list to the banner with a holder factory, sets the two indicator drawables
     * and this fragment as click listener, and restarts turning at 5000 ms.
     */
    private void initBanner(List<Map<String, String>> advert_list) {
        banner.setPages(new CBViewHolderCreator<BannerHolder>() {
            @Override
            public BannerHolder createHolder() {
                return new BannerHolder();
            }
        }, advert_list)
                .setPageIndicator(new int[]{R.drawable.shape_circle_alph_white_banner, R.drawable.shape_circle_white_banner})
                .setOnItemClickListener(this)
                .startTurning(5000);
    }

    /**
     * Splits goods_type into pages of ten. With 23 entries, i = 9 and i = 19 close pages of ten
     * and i = 22, the last index, closes a page of three. With 20 entries, i = 19 is caught by the
     * modulo test, so no empty trailing page is added. With none, the loop never runs and the menu
     * gets no pages.
     */
    private void initBannerMenus() {
        bannerMenuList = new ArrayList<>();
        List<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < ListUtils.getSize(goods_type); i++) {
            Map<String, String> item = goods_type.get(i);
            list.add(item);
            if ((i + 1) % 10 == 0) {
                bannerMenuList.add(list);
                list = new ArrayList<>();
            } else if (i == ListUtils.getSize(goods_type) - 1) {
                bannerMenuList.add(list);
            }
        }
        // Moves the menu banner back to its first page before the new pages are set.
        banner_menu.setcurrentitem(0);
        banner_menu.setPages(new CBViewHolderCreator<BannerMenuHolder>() {
            @Override
            public BannerMenuHolder createHolder() {
                return new BannerMenuHolder();
            }
        }, bannerMenuList)
                .setPageIndicator(new int[]{R.drawable.shape_circle_gray_banner, R.drawable.shape_circle_red_banner})
                .setOnItemClickListener(this);
    }

    /**
     * Sign-in and the message centre require login: without it the user is sent to LoginAty and
     * the method returns before reaching the break. Search and today's hot list open without a
     * login check.
     */
    @OnClick({R.id.tv_sign, R.id.tv_search, R.id.framlay_message, R.id.linlay_today_hot})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sign://签到
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                DialogUtils.showSignDialog(this);
                break;
            case R.id.tv_search://搜索
                startActivity(SearchGoodAty.class, null);
                break;
            case R.id.framlay_message:
                if (!isLogin()) {
                    startActivity(LoginAty.class, null);
                    return;
                }
                startActivity(MessageCenterAty.class, null);
                break;
            case R.id.linlay_today_hot:
                startActivity(TodayHotBugAty.class, null);
                break;
        }
    }

    /**
     * One ImageView per banner page, made once in createView and refilled in UpdateUI. UpdateUI
     * reads advert_list by position instead of the data argument, so it depends on that field
     * holding the list given to setPages.
     */
    public class BannerHolder implements Holder<Map<String, String>> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.ic_default);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Map<String, String> data) {
            String ad_pic = advert_list.get(position).get("ad_pic");
            // An empty ad_pic loads the local wide placeholder; otherwise the URL is loaded with
            // the same placeholder as the error image, and fit() scales it to the view's bounds.
            if (ad_pic.length() == 0) {
                Picasso.with(getContext()).load(R.drawable.ic_default_width).fit().into(imageView);
            } else {
                Picasso.with(getContext()).load(advert_list.get(position).get("ad_pic")).fit().error(R.drawable.ic_default_width).into(imageView);
            }
        }
    }

    /**
     * Each menu page is a five-column GridView, so a full page of ten entries shows two rows;
     * UpdateUI gives the grid a new adapter for that page's list.
     */
    public class BannerMenuHolder implements Holder<List<Map<String, String>>> {

        private GridView gridView;

        @Override
        public View createView(Context context) {
            gridView = new GridView(context);
            gridView.setNumColumns(5);
            return gridView;
        }

        @Override
        public void UpdateUI(Context context, int position, final List<Map<String, String>> data) {
            gridView.setAdapter(new BannerMenuAdapter(data));
        }
    }

    /**
     * Adapter for one menu page. Its bannerMenuList field shadows the fragment's field of the same
     * name and holds only that page's entries, not the list of pages.
     */
    public class BannerMenuAdapter extends BaseAdapter {
        private List<Map<String, String>> bannerMenuList;

        public BannerMenuAdapter(List<Map<String, String>> bannerMenuList) {
            this.bannerMenuList = bannerMenuList;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(bannerMenuList);
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Standard view-holder reuse: a new row is inflated and injected only when convertView is
         * null; otherwise the holder stored in the tag is reused.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_menu, viewGroup, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = bannerMenuList.get(position);
            // An empty icon string loads the local default image; otherwise the URL is loaded with
            // that image as the error fallback.
            if (map.get("goods_type_icon").length() == 0) {
                Picasso.with(getActivity()).load(R.drawable.ic_default).fit().into(holder.imgv_ico);
            } else {
                Picasso.with(getActivity()).load(map.get("goods_type_icon")).fit().error(R.drawable.ic_default).into(holder.imgv_ico);
            }
            holder.tv_text.setText(map.get("goods_type_name"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The numeric type field picks the target screen; values 0 to 6 each open a
                    // screen with fir_g_t_id set to the entry's goods_type_id, and any other value
                    // does nothing. The field must be integer text for Integer.parseInt to
                    // succeed.
                    final String goods_type_id = map.get("goods_type_id");
                    final String parent_id = map.get("parent_id");
                    int type = Integer.parseInt(map.get("type"));
                    Log.i("RRL","BannerMenuAdapter position:" + position + ",parent_id:" + parent_id + ",goods_type_id:" + goods_type_id);
                    Bundle bundle = new Bundle();
                    bundle.putString("fir_g_t_id", goods_type_id);
                    switch (type) {
                        case 0:
                            startActivity(ScreenGoodsAty.class, bundle);
                            break;
                        case 1://上新
                            startActivity(NewGoodAddAty.class, bundle);
                            break;
                        case 2:
                            startActivity(TopRankGoodAty.class, bundle);
                            break;
                        case 3://拼团
                            startActivity(GroupBuyBoyGirlAty.class, bundle);
                            break;
                        case 4://拍卖
                            startActivity(AuctionAty.class, bundle);
                            break;
                        case 5://积分
                            startActivity(IntegralShopAty.class, bundle);
                            break;
                        case 6:
                            startActivity(HotSaleAty.class, bundle);
                            break;
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
            @ViewInject(R.id.tv_text)
            private TextView tv_text;

        }
    }

    /**
     * Renders promote_list straight from the fragment's field; taps are handled by the listener
     * set on lv_hot in initialize rather than here.
     */
    private class HotGoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(promote_list);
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_hot, viewGroup, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = promote_list.get(position);
            if (map.get("goods_logo").length() == 0) {
                Picasso.with(getActivity()).load(R.drawable.ic_default).into(holder.imgv_ico);
            } else {
                Picasso.with(getActivity()).load(map.get("goods_logo")).fit().error(R.drawable.ic_default).into(holder.imgv_ico);
            }
            holder.tv_good_name.setText(map.get("goods_name"));
            // The promotional price is shown as sent, prefixed with the yuan sign.
            holder.tv_price.setText("¥" + map.get("promote_price"));
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
        }
    }

    /**
     * One floor row per top_goods_type entry: a large image in imgv_01 opening the category, and
     * up to four goods from the entry's own nested goods_list in the slots imgv_02 to imgv_05.
     */
    private class TypesGoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(top_goods_type);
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_types_good, viewGroup, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = top_goods_type.get(position);
            // The floor image view is hidden in every row.
            holder.imgv_floor.setVisibility(View.GONE);
            holder.tv_floor_name.setText(map.get("goods_type_name"));
            // A null or empty type_logo shows the local wide placeholder; otherwise the URL is
            // loaded with it as the error image.
            if (map.get("type_logo") != null && !map.get("type_logo").equals("")) {
                Picasso.with(getContext()).load(map.get("type_logo")).fit().error(R.drawable.ic_default_width).into(holder.imgv_01);
            } else {
                holder.imgv_01.setImageResource(R.drawable.ic_default_width);

            }
            // This local list shadows the fragment's goods_list and is final so the click
            // listeners below can capture this floor's goods.
            final List<Map<String, String>> goods_list = JsonUtils.parseJSONArrayToMapList(map.get("goods_list"));
            // Three parallel lists of slots: goods index i fills image, title and brief at index i
            // of each, so the loop below expects at most four goods.
            List<ImageView> imageViews = new ArrayList<>();
            imageViews.add(holder.imgv_02);
            imageViews.add(holder.imgv_03);
            imageViews.add(holder.imgv_04);
            imageViews.add(holder.imgv_05);
            List<TextView> contents = new ArrayList<>();
            contents.add(holder.tv_content_02);
            contents.add(holder.tv_content_03);
            contents.add(holder.tv_content_04);
            contents.add(holder.tv_content_05);
            List<TextView> titles = new ArrayList<>();
            titles.add(holder.tv_title_02);
            titles.add(holder.tv_title_03);
            titles.add(holder.tv_title_04);
            titles.add(holder.tv_title_05);
            // A floor with no goods hides its bottom area, and the click listeners below are then
            // not set for that row.
            if (ListUtils.getSize(goods_list) == 0) {
                holder.linlay_bottom.setVisibility(View.GONE);
            } else {
                holder.linlay_bottom.setVisibility(View.VISIBLE);
                int size = ListUtils.getSize(goods_list);
                // Placeholders cover the empty slots: with size 2 the first two are hidden and
                // placeholders 3 and 4 stay visible; with size 4 all four are hidden.
                if (size == 1) {
                    holder.iv_pic_1_default.setVisibility(View.GONE);
                    holder.iv_pic_2_default.setVisibility(View.VISIBLE);
                    holder.iv_pic_3_default.setVisibility(View.VISIBLE);
                    holder.iv_pic_4_default.setVisibility(View.VISIBLE);
                }
                if (size == 2) {
                    holder.iv_pic_1_default.setVisibility(View.GONE);
                    holder.iv_pic_2_default.setVisibility(View.GONE);
                    holder.iv_pic_3_default.setVisibility(View.VISIBLE);
                    holder.iv_pic_4_default.setVisibility(View.VISIBLE);
                }
                if (size == 3) {
                    holder.iv_pic_1_default.setVisibility(View.GONE);
                    holder.iv_pic_2_default.setVisibility(View.GONE);
                    holder.iv_pic_3_default.setVisibility(View.GONE);
                    holder.iv_pic_4_default.setVisibility(View.VISIBLE);
                }
                if (size == 4) {
                    holder.iv_pic_1_default.setVisibility(View.GONE);
                    holder.iv_pic_2_default.setVisibility(View.GONE);
                    holder.iv_pic_3_default.setVisibility(View.GONE);
                    holder.iv_pic_4_default.setVisibility(View.GONE);
                }
                for (int i = 0; i < ListUtils.getSize(goods_list); i++) {
                    Map<String, String> pictureInfo = goods_list.get(i);
                    Picasso.with(getContext()).load(pictureInfo.get("goods_logo")).error(R.drawable.ic_default).into(imageViews.get(i));
                    titles.get(i).setText(pictureInfo.get("goods_name"));
                    contents.get(i).setText(pictureInfo.get("goods_brief"));
                }
                // Both the large image and the title strip open the screened goods list for this
                // floor's category id.
                holder.imgv_01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String goods_type_id = map.get("goods_type_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("fir_g_t_id", goods_type_id);
                        startActivity(ScreenGoodsAty.class, bundle);
                    }
                });
                holder.linlay_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String goods_type_id = map.get("goods_type_id");
                        Bundle bundle = new Bundle();
                        bundle.putString("fir_g_t_id", goods_type_id);
                        startActivity(ScreenGoodsAty.class, bundle);
                    }
                });
                // Each of the four goods areas opens the detail of goods 0, 1, 2 or 3, guarded by
                // a size check, so tapping an area with no goods behind it does nothing.
                holder.linlay_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ListUtils.getSize(goods_list) != 0) {
                            final Map<String, String> map = goods_list.get(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("goods_type_id", map.get("goods_type_id"));
                            bundle.putString("parent_id", map.get("parent_id"));
                            bundle.putString("goods_type_name", map.get("goods_type_name"));
                            bundle.putString("goods_id", map.get("goods_id"));
                            startActivity(NormalGoodDetailAty.class, bundle);
                        }
                    }
                });
                // Second goods slot, active only when the floor has at least two goods.
                holder.linlay_bottom_top.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ListUtils.getSize(goods_list) >= 2) {
                            final Map<String, String> map = goods_list.get(1);
                            Bundle bundle = new Bundle();
                            bundle.putString("goods_type_id", map.get("goods_type_id"));
                            bundle.putString("parent_id", map.get("parent_id"));
                            bundle.putString("goods_type_name", map.get("goods_type_name"));
                            bundle.putString("goods_id", map.get("goods_id"));
                            startActivity(NormalGoodDetailAty.class, bundle);
                        }
                    }
                });
                // Third goods slot, active only when the floor has at least three goods.
                holder.linlay_bottom_right_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ListUtils.getSize(goods_list) >= 3) {
                            final Map<String, String> map = goods_list.get(2);
                            Bundle bundle = new Bundle();
                            bundle.putString("goods_type_id", map.get("goods_type_id"));
                            bundle.putString("parent_id", map.get("parent_id"));
                            bundle.putString("goods_type_name", map.get("goods_type_name"));
                            bundle.putString("goods_id", map.get("goods_id"));
                            startActivity(NormalGoodDetailAty.class, bundle);
                        }

                    }
                });
                // Fourth goods slot, active only when the floor has at least four goods.
                holder.linlay_bottom_right_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ListUtils.getSize(goods_list) >= 4) {
                            final Map<String, String> map = goods_list.get(3);
                            Bundle bundle = new Bundle();
                            bundle.putString("goods_type_id", map.get("goods_type_id"));
                            bundle.putString("parent_id", map.get("parent_id"));
                            bundle.putString("goods_type_name", map.get("goods_type_name"));
                            bundle.putString("goods_id", map.get("goods_id"));
                            startActivity(NormalGoodDetailAty.class, bundle);
                        }

                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            private int floorImage[] = new int[]{
                    R.drawable.ic_shouye_f1,
                    R.drawable.ic_shouye_f2,
                    R.drawable.ic_shouye_f3,
                    R.drawable.ic_shouye_f4,
                    R.drawable.ic_shouye_f5,
            };
            @ViewInject(R.id.imgv_floor)
            private ImageView imgv_floor;
            @ViewInject(R.id.tv_floor_name)
            private TextView tv_floor_name;
            @ViewInject(R.id.linlay_title)
            private LinearLayout linlay_title;
            @ViewInject(R.id.linlay_left)
            private LinearLayout linlay_left;
            @ViewInject(R.id.linlay_bottom)
            private LinearLayout linlay_bottom;
            @ViewInject(R.id.linlay_bottom_top)
            private LinearLayout linlay_bottom_top;
            @ViewInject(R.id.linlay_bottom_right_left)
            private LinearLayout linlay_bottom_right_left;
            @ViewInject(R.id.linlay_bottom_right_right)
            private LinearLayout linlay_bottom_right_right;
            @ViewInject(R.id.imgv_01)
            private ImageView imgv_01;
            @ViewInject(R.id.imgv_02)
            private ImageView imgv_02;
            @ViewInject(R.id.imgv_03)
            private ImageView imgv_03;
            @ViewInject(R.id.imgv_04)
            private ImageView imgv_04;
            @ViewInject(R.id.imgv_05)
            private ImageView imgv_05;
            @ViewInject(R.id.tv_title_02)
            private TextView tv_title_02;
            @ViewInject(R.id.tv_content_02)
            private TextView tv_content_02;
            @ViewInject(R.id.tv_title_03)
            private TextView tv_title_03;
            @ViewInject(R.id.tv_content_03)
            private TextView tv_content_03;
            @ViewInject(R.id.tv_title_04)
            private TextView tv_title_04;
            @ViewInject(R.id.tv_content_04)
            private TextView tv_content_04;
            @ViewInject(R.id.tv_title_05)
            private TextView tv_title_05;
            @ViewInject(R.id.tv_content_06)
            private TextView tv_content_05;
            @ViewInject(R.id.iv_pic_1_default)
            private ImageView iv_pic_1_default;
            @ViewInject(R.id.iv_pic_2_default)
            private ImageView iv_pic_2_default;
            @ViewInject(R.id.iv_pic_3_default)
            private ImageView iv_pic_3_default;
            @ViewInject(R.id.iv_pic_4_default)
            private ImageView iv_pic_4_default;
        }
    }

    /**
     * Renders the paged goods_list field, which grows on load-more and is replaced on refresh;
     * tapping a cell opens that goods' detail page.
     */
    private class VeryGoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(goods_list);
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_index_very_good, viewGroup, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = goods_list.get(i);
            // An empty goods_logo loads the local default image; otherwise the URL is loaded
            // scaled to the view.
            if (map.get("goods_logo").length() == 0) {
                Picasso.with(getContext()).load(R.drawable.ic_default).fit().into(holder.imgv_ico);
            } else {
                Picasso.with(getContext()).load(map.get("goods_logo")).fit().into(holder.imgv_ico);
            }
            holder.tv_good_name.setText(map.get("goods_name"));
            holder.tv_price.setText("¥" + map.get("goods_price"));
            // The sales count is shown as sent, after a fixed label.
            holder.tv_sale_num.setText("销量：" + map.get("sale"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("goods_id", map.get("goods_id"));
                    startActivity(NormalGoodDetailAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.imgv_ico)
            private ImageView imgv_ico;
            @ViewInject(R.id.tv_good_name)
            private TextView tv_good_name;
            @ViewInject(R.id.tv_sale_num)
            private TextView tv_sale_num;
            @ViewInject(R.id.tv_price)
            private TextView tv_price;
        }
    }
}
