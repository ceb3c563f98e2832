/*
 * Shows the detail of one goods item paid for with points. The JSON reply fills a picture banner,
 * the name, brief, points price, delivery fee, goods number and an HTML detail web view. A reply
 * can reach onTransmitParameter from the host before the view exists; it is then only stored in
 * result and drawn later by onHttpRequest. Pull-to-refresh replies come through onHttpSucceed and
 * take the same path. The parsed picture list goods_gallery is shared by the banner pages, the
 * banner holders and the full-screen viewer opened on a banner tap.
 */
package com.ixvonor.nightcolorhouse.good;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.app.BaseFragment;
import com.android.net.JsonUtils;
import com.android.widget.banner.ConvenientBanner;
import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.android.widget.banner.listener.OnItemClickListener;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.community.ShowPigImageAty;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.http.ExchangeGoods;
import com.ixvonor.nightcolorhouse.utils.WebUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.ArrayList;
import java.util.Map;

/**
 * 积分兑换商品详情
 */
public class IntegralGoodFgt extends BaseFragment implements OnItemClickListener {
    @ViewInject(R.id.banner)
    private ConvenientBanner banner;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.framlay_video)
    private FrameLayout framlay_video;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_good_hint_detail)
    private TextView tv_good_hint_detail;//商品介绍
    @ViewInject(R.id.tv_price)
    private TextView tv_price;//商品价格
    @ViewInject(R.id.tv_contain_send)
    private TextView tv_contain_send;
    @ViewInject(R.id.tv_sale_total)
    private TextView tv_sale_total;//销量
    @ViewInject(R.id.tv_good_id_num)
    private TextView tv_good_id_num;//商品货号
    @ViewInject(R.id.webview)
    private WebView webview;
    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;
    /**
     * In the shown code this is called only from the refresh listener; the first reply reaches
     * this fragment through onTransmitParameter.
     */
    private ExchangeGoods exchangeGoods;

    /**
     * Starts as the intent's goods_id and is replaced by the goods_id in each successful reply, so
     * later refreshes ask for the id the server returned.
     */
    private String goods_id;
    /**
     * Video path from the last successful reply; an empty string hides the video frame, and a tap
     * passes it to VideoPayAty as "path".
     */
    private String movie_link;
    /**
     * Each map's "path" entry is the picture URL a banner page loads; the list is built by the
     * host activity's getPicMap.
     */
    private ArrayList<Map<String, String>> goods_gallery;//商品轮播图数据
    /**
     * Customer-service chat account and avatar from the reply, saved through BaseEaseUI with the
     * display name 在线客服.
     */
    private String service_account;
    private String service_head_pic;
    /**
     * Last raw JSON reply, kept so onHttpRequest can draw it once the view exists.
     */
    private String result;

    @Override
    protected int setContentLayoutById() {
        return R.layout.fgt_integral_good;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        exchangeGoods = new ExchangeGoods();
        // Read from the host activity's intent, so the host must be started with a "goods_id"
        // extra.
        goods_id = getActivity().getIntent().getStringExtra("goods_id");
        ptrsv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // The reply returns to onHttpSucceed, or to onHttpFailure, which ends the pull.
                exchangeGoods.exchangeGoodsInfo(goods_id, IntegralGoodFgt.this);
            }
        });
    }

    @OnClick({R.id.framlay_video})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.framlay_video:
                Bundle bundle = new Bundle();
                // The frame is made visible only for a non-empty movie_link, so a tap on a visible
                // frame passes the server's video path.
                bundle.putString("path", movie_link);
                startActivity(VideoPayAty.class, bundle);
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // Replays a reply stored while the view did not exist; if none was stored, result is null
        // and onTransmitParameter does nothing.
        onTransmitParameter(result);
    }

    /** The pull-to-refresh reply is filled in as the host's is. */
    @Override
    public void onHttpSucceed(com.squareup.okhttp.Response response, String result) {
        super.onHttpSucceed(response, result);
        onTransmitParameter(result);
    }

    /** A failed refresh is reported as the base reports it, and the pull ends. */
    @Override
    public void onHttpFailure(com.squareup.okhttp.Request request, String exception) {
        super.onHttpFailure(request, exception);
        ptrsv.onCompletedSucceed();
    }

    @Override
    public void onTransmitParameter(Object parameter) {
        super.onTransmitParameter(parameter);
        if (parameter != null) {
            result = (String) parameter;
            // Before the view is made the reply is only kept; onHttpRequest draws it then.
            if (getView() == null) {
                return;
            }
            // Reply shape is {"code", "message", "data"}, where data is itself a JSON object of
            // string fields; only the code "200" counts as success.
            Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
            String code = map.get("code");
            String msg = map.get("message");
            if (code.equals("200")) {
                Map<String, String> data_map = JsonUtils.parseJSONObjectToMap(map.get("data"));
                this.goods_id = data_map.get("goods_id");
                movie_link = data_map.get("movie_link");
                framlay_video.setVisibility(movie_link.length() == 0 ? View.GONE : View.VISIBLE);
                // The cast requires the host activity to be IntegralGoodDetailAty; its getPicMap
                // turns the goods_gallery JSON into the picture map list.
                goods_gallery = ((IntegralGoodDetailAty) getActivity()).getPicMap(data_map.get("goods_gallery"));
                // Each page's holder loads its goods_gallery entry by position, the two drawables
                // form the page indicator, taps go to onItemClick, and pages advance every 5000
                // ms.
                banner.setPages(new CBViewHolderCreator<BannerHolder>() {
                    @Override
                    public BannerHolder createHolder() {
                        return new BannerHolder();
                    }
                }, goods_gallery).setPageIndicator(new int[]{R.drawable.shape_circle_alph_white_banner, R.drawable.shape_circle_white_banner}).setOnItemClickListener(this).startTurning(5000);

                service_account = data_map.get("service_account");
                service_head_pic = data_map.get("service_head_pic");
                BaseEaseUI.saveEMUserInfo(getActivity(), service_account, service_head_pic, "在线客服");

                tv_name.setText(data_map.get("goods_name"));
                tv_good_hint_detail.setText(data_map.get("goods_brief"));

                // The price shown is the points cost from the "integral" field, not a money
                // amount.
                tv_price.setText(data_map.get("integral"));
                String delivery_fee = data_map.get("delivery_fee");
                // Only the exact string "0" counts as free delivery (包邮); for example "8" shows
                // 配送费：¥8, and "0.00" would also show as a fee.
                if (delivery_fee.equals("0")) {
                    tv_contain_send.setText("包邮");
                } else {
                    tv_contain_send.setText("配送费：¥" + delivery_fee);
                }
                tv_sale_total.setVisibility(View.GONE);
                tv_good_id_num.setText("货号：" + data_map.get("goods_sn"));

                String html = data_map.get("goods_detail");
                // goods_detail is HTML text handed to WebUtils.loadWebData for the web view.
                WebUtils.loadWebData(webview, html);
            } else
                showToast(msg);
            // Runs for success and error codes alike, so the pull indicator ends once a reply has
            // been parsed.
            ptrsv.onCompletedSucceed();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Opens the full-screen viewer at the tapped page with the whole gallery as JSON, so every
        // banner picture can be reached there.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("pics", JsonUtils.parseMapListToJson(goods_gallery));
        startActivity(ShowPigImageAty.class, bundle);
    }

    /**
     * 轮播图条目
     */
    public class BannerHolder implements Holder<Map<String, String>> {
        /**
         * Holds the view made in createView so UpdateUI can load the picture into it.
         */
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
            // Reads the URL from the fragment's goods_gallery by position instead of the data
            // argument; the two agree because the same list was passed to setPages. Picasso shows
            // ic_default_width if the load fails; until then the ic_default placeholder from
            // createView stays.
            Picasso.with(getActivity())
                    .load(goods_gallery.get(position).get("path"))
                    .error(R.drawable.ic_default_width)
                    .into(imageView);
        }
    }

}
