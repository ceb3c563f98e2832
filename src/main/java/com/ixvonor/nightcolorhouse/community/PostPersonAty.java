/*
 * Shows one member's profile page. On load it asks the server for the member's details and for the
 * first page of their posts, then fills the header, gift strip and post list from the replies.
 * Both loads, paging and reporting go through one Post object and report back to this activity,
 * and onHttpSucceed tells the replies apart by a substring of the request URL. The page counter p
 * is shared by refresh, load-more and the reply handlers: refresh sets it to 1 so the reply
 * replaces data, load-more raises it so the reply is appended, and a failure steps it back. Three
 * nested adapters draw the gifts, the posts and each post's picture grid.
 */
package com.ixvonor.nightcolorhouse.community;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.DialogUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.listview.LinearListView;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.ease.ChatAty;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AnimationUtils;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostPersonAty extends BaseAty{

    @ViewInject(R.id.iv_backgroud_pic)
    private ImageView iv_backgroud_pic;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_sex_age)
    private TextView tv_sex_age;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_emotion)
    private TextView tv_emotion;
    @ViewInject(R.id.tv_is_yue)
    private TextView tv_is_yue;
    @ViewInject(R.id.tv_level)
    private TextView tv_level;
    @ViewInject(R.id.llv_gift)
    private LinearListView llv_gift;
    @ViewInject(R.id.tv_all_post)
    private TextView tv_all_post;
    @ViewInject(R.id.llv_all_post)
    private LinearListView llv_all_post;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.ptr_sv)
    private PtrScrollView ptr_sv;

    private GiftAdapter giftAdapter;
    private PostAdapter postAdapter;
    /**
     * Single request helper for every call on this page, created in initialize; its replies come
     * back through onHttpSucceed and onHttpFailure with this activity as listener.
     */
    private Post post;

    /**
     * Page number of the post list, starting at 1; a reply while p is 1 replaces data, and a reply
     * for any higher page is appended to it.
     */
    private int p = 1;
    /**
     * Member whose page is shown, read from the intent's to_mid extra; every request, the report,
     * the chat and the gift link use it.
     */
    private String to_mid;
    /**
     * Gift rows taken from the member's details; null until a viewMember reply arrives, and
     * replaced whole by each one.
     */
    private List<Map<String, String>> gift;
    private Map<String, String> memberInfo;
    /**
     * Post rows drawn by PostAdapter and read by the row click handler by position; reassigned for
     * page 1, appended to for later pages.
     */
    private List<Map<String, String>> data = new ArrayList<>();


    @ViewInject(R.id.tv_jb)
    private TextView tv_jb;
    private String post_num;
    private String gift_num;
    /**
     * Chat account of the shown member, set from the viewMember reply; until that reply arrives it
     * is null, so a chat opened earlier carries a null userId.
     */
    private String easemob_account;
    private String post_id;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_post_person;
    }

    @Override
    protected void initialize() {
        // The own title bar is hidden; linlay_title sits under a translucent status bar and acts
        // as the header instead.
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, false);

        to_mid = getIntent().getStringExtra("to_mid");
        Log.i("RRL", getClass().getSimpleName() + " to_mid:" + to_mid);

        post = new Post();
        giftAdapter = new GiftAdapter();
        postAdapter = new PostAdapter();
        llv_gift.setAdapter(giftAdapter);
        llv_all_post.setAdapter(postAdapter);
        // A tap opens the post at that position in data together with the shown member's id;
        // positions line up because PostAdapter draws data in order.
        llv_all_post.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                Map<String, String> post_map = data.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("post_id", post_map.get("id"));
                bundle.putString("m_id", to_mid);
                startActivity(PostDetailAty.class, bundle);
            }
        });
        ptr_sv.setOnScrollChangeListener(new PtrScrollView.PScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(int l, int t, int oldl, int oldt) {
                // On every scroll, hands the new and old vertical offsets, a 240 dp span, the
                // title bar and a fixed colour to AnimationUtils.
                AnimationUtils.scrollYToChanageAlph(t, oldt,
                        ScreenUtils.dpToPx(240), linlay_title,
                        Color.parseColor("#F0189D"));
            }
        });
        ptr_sv.setOnRefreshListener(new PtrLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PtrLayout ptrLayout) {
                // Refresh restarts at page 1, so the reply replaces data instead of adding to it.
                p = 1;
                post.memberPostList(to_mid, p + "", PostPersonAty.this);
            }
        });
        ptr_sv.setOnLoadMoreListener(new PtrLayout.OnLoadMoreListener() {
            @Override
            public void onLoadMore(PtrLayout ptrLayout) {
                // p is raised before the request goes out; if the request fails, the reply
                // handlers step it back.
                p++;
                post.memberPostList(to_mid, p + "", PostPersonAty.this);
            }
        });
    }

    @OnClick({R.id.imgv_back, R.id.tv_jb, R.id.linlay_chat, R.id.linlay_receive_gift})
    public void onClick(View view) {
        // One bundle serves every branch; only the chat and gift branches fill it.
        Bundle bundle = new Bundle();
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_jb:
                showLoadingDialog(LoadingMode.DIALOG);
                // The report is filed against the viewed member, to_mid.
                post.reportMember(to_mid, this);
                break;
            case R.id.linlay_chat:
                // Chat needs a login first and then VIP status; each failed check leaves the
                // switch without opening the chat.
                if(!isLogin()){
                    startActivity(LoginAty.class, null);
                    break;
                }
                if(!BuyVipAty.isBuyVip(getUserInfo())){
                    // The first button only closes the dialog; the second closes it and then opens
                    // BuyVipAty.
                    DialogUtils.showDialog(this,
                            "您还不是VIP会员，是否开通VIP会员？",
                            "取消", "开通", new DialogUtils.OnCancelListener() {
                                @Override
                                public void onCancel(Dialog dialog, View view) {
                                    if(dialog != null){
                                        dialog.dismiss();
                                    }
                                }
                            }, new DialogUtils.OnDismissListener() {
                                @Override
                                public void onDismiss(Dialog dialog, View view) {
                                    if(dialog != null){
                                        dialog.dismiss();
                                    }
                                    startActivity(BuyVipAty.class, null);
                                }
                            });
                    break;
                }
                // userId is the chat account from the viewMember reply, and to_mid goes along as
                // the member id.
                bundle.putString("userId", easemob_account);
                bundle.putString("to_mid", to_mid);
                startActivity(ChatAty.class, bundle);
                break;

            case R.id.linlay_receive_gift:
                // Opens the received-gifts list for the shown member.
                bundle.putString("m_id", to_mid);
                startActivity(ReceiveGiftAty.class, bundle);
                break;
        }
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        // Asks for the member's details, sending the m_id from getUserInfo along with to_mid; both
        // requests go out together, so their replies may arrive in either order.
        post.viewMember(getUserInfo().get("m_id"), to_mid, this);
        // Post list starts at the current p, which is 1 on first load.
        post.memberPostList(to_mid, p + "", this);
    }

    @Override
    public void onHttpSucceed(Response response, String responseStr) {
        super.onHttpSucceed(response, responseStr);
        // The request URL, not the reply body, decides which branch handles the reply.
        String url = response.request().urlString();
        Map<String, String> result = JsonUtils.parseJSONObjectToMap(responseStr);
        // A reply counts as success only when its code is the string 200; any other code shows its
        // message as a toast.
        String returnCode = result.get("code");
        String returnMsg = result.get("message");
        if(returnCode.equals("200")){
            if(url.contains("viewMember")){
                // memberInfo sits two levels deep: the reply's data field is itself a JSON object
                // holding memberInfo, so it is parsed twice.
                memberInfo = JsonUtils.parseJSONObjectToMap(JsonUtils.parseJSONObjectToMap(result.get("data")).get("memberInfo"));
                String head_pic = memberInfo.get("head_pic");
                // The head picture doubles as the page background, with a wide default image if it
                // fails to load.
                Glide.with(this)
                        .load(head_pic)
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default_width)
                        .into(iv_backgroud_pic);

                Glide.with(this)
                        .load(head_pic)
                        .asBitmap()
                        .placeholder(R.drawable.ic_default)
                        .error(R.drawable.ic_default)
                        .into(new BitmapImageViewTarget(iv_head) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                super.setResource(resource);
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                iv_head.setImageDrawable(circularBitmapDrawable);
                            }
                });

                // degree, nickname and the other fields are shown as the server sends them; the
                // nickname fills both the title bar and the header.
                tv_level.setText(memberInfo.get("degree"));
                String nickname = memberInfo.get("nickname");
                tv_title_name.setText(nickname);
                tv_nickname.setText(nickname);

                easemob_account = memberInfo.get("easemob_account");

                // Passes the chat account, head picture and nickname to BaseEaseUI's
                // saveEMUserInfo on each details reply.
                BaseEaseUI.getInstance().saveEMUserInfo(this,easemob_account,head_pic,nickname);


                // sex 1 and 2 pick the two sex backgrounds, and any other value, including an
                // empty one, gets the unknown one; only the background changes here, not the text.
                String sex_str = memberInfo.get("sex");
                if(sex_str.equals("1")){
                    tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
                }else if(sex_str.equals("2")){
                    tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
                }else{
                    tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
                }
                // Joins province and city with a dash, so a province A and city B show as A-B.
                tv_address.setText(memberInfo.get("province_name") + "-" + memberInfo.get("city_name"));
                String emotion_str = memberInfo.get("emotion");
                // emotion 1 picks the first label; every other value picks the second.
                tv_emotion.setText(emotion_str.equals("1") ? "单身" : "热恋");
                // Only the last character of contact counts: any value ending in 1, such as 11,
                // picks the first label.
                tv_is_yue.setText((memberInfo.get("contact")).endsWith("1") ? "长期交往": "短期交往");
                post_num = memberInfo.get("post_num");
                gift_num = memberInfo.get("gift_num");
                // The post count header uses post_num from the details, not the size of the loaded
                // list.
                tv_all_post.setText("所有帖子（" + post_num + ")");
                // Replaces the gift list from the JSON array in memberInfo, then redraws the gift
                // strip.
                gift = JsonUtils.parseJSONArrayToMapList(memberInfo.get("gift"));
                giftAdapter.notifyDataSetChanged();
            }else if(url.contains("memberPostList")){
                // Page 1 replaces data with a new list and later pages add to it. Example: a
                // refresh while on page 3 sets p to 1, so the reply drops the rows of pages 2 and
                // 3.
                if(p == 1){
                    data = JsonUtils.parseJSONArrayToMapList(result.get("data"));
                }else{
                    data.addAll(JsonUtils.parseJSONArrayToMapList(result.get("data")));
                }
                // The first row's id goes to post_id; an empty list instead hides the report
                // button tv_jb.
                if(ListUtils.getSize(data) != 0){
                    post_id = data.get(0).get("id");
                }else{
                    tv_jb.setVisibility(View.INVISIBLE);
                }
                postAdapter.notifyDataSetChanged();
            }else if(url.contains("reportMember")){
                // The report reply only shows its message.
                showToast(returnMsg);
            }
        }else{
            showToast(returnMsg);
            // A failed load-more steps p back, so the next load-more asks for the same page.
            if(url.contains("memberPostList") && p > 1){
                p--;
            }
        }
        // Only a post-list reply ends the refresh or load-more, so no other reply frees the
        // layout for a new pull while a page is still pending.
        if(url.contains("memberPostList")){
            ptr_sv.onCompletedSucceed();
        }
    }

    @Override
    public void onHttpFailure(Request request, String exception) {
        // Only post-list failures are handled here; a failed details or report request adds
        // nothing beyond the base handling.
        super.onHttpFailure(request, exception);
        // A failed load-more steps p back and ends the pull, so it can be tried again.
        if(request.urlString().contains("memberPostList")){
            if(p > 1){
                p--;
            }
            ptr_sv.onCompletedSucceed();
        }
    }

    /**
     * Draws one picture per entry in gift, looked up by position; getItem and getItemId return
     * fixed placeholders.
     */
    private class GiftAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return ListUtils.getSize(gift);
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            // Holder pattern: a new row is inflated and its views injected into a holder kept in
            // the tag, and a recycled row reuses that holder.
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(PostPersonAty.this).inflate(R.layout.item_post_person_gift, viewGroup, false);
                ViewUtils.inject(viewHolder, view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            Map<String, String> gift_map = gift.get(position);
            // An empty pic loads the default drawable; otherwise the URL is loaded, with the
            // default as error image.
            if(gift_map.get("pic").length() == 0){
                Picasso.with(PostPersonAty.this).load(R.drawable.ic_default).into(viewHolder.iv_gift);
            }else{
                Picasso.with(PostPersonAty.this).load(gift_map.get("pic"))
                        .error(R.drawable.ic_default).into(viewHolder.iv_gift);
            }

            return view;
        }

        private class ViewHolder{
            @ViewInject(R.id.iv_gift)
            private ImageView iv_gift;
        }
    }

    /**
     * Draws one row per post in data. Each row shows either a video cover or a picture grid, then
     * the counters and a badge.
     */
    private class PostAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return ListUtils.getSize(data);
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(PostPersonAty.this).inflate(R.layout.item_post_person_all_post, viewGroup, false);
                ViewUtils.inject(viewHolder, view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            Map<String, String> map = data.get(position);
            viewHolder.tv_sign.setText(map.get("title"));
            // content is handled as HTML, so markup in it is rendered rather than shown as text.
            viewHolder.tv_content.setText(Html.fromHtml(map.get("content")));
            String pic_num = map.get("pic_num");
            String video = map.get("video");
            // A non-empty video field picks the video layout even when the post also has pictures.
            if (video.length() != 0) {
                // 准备视频的参数, 以及图片
                viewHolder.mgv_pic.setVisibility(View.GONE);
                viewHolder.framlay_video.setVisibility(View.VISIBLE);
                // pic arrives as an array-style string; removing brackets and quotes leaves the
                // bare text, so ["u"] becomes u, which is loaded as the cover.
                String picStr = map.get("pic");
                if (picStr.contains("[")) {
                    picStr = picStr.replace("[", "");
                }
                if (picStr.contains("]")) {
                    picStr = picStr.replace("]", "");
                }
                picStr = picStr.replace("\"", "");
                if (picStr.contains("\"")) {
                    picStr = picStr.replace("\"", "");
                }
                Picasso.with(PostPersonAty.this).load(picStr).error(R.drawable.ic_default).into(viewHolder.iv_video);
                // The listener is set again on every bind, so a recycled row opens the video of
                // the post it now shows.
                viewHolder.iv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String path = map.get("video");
                        Bundle bundle = new Bundle();
                        bundle.putString("path", path);
                        startActivity(VideoPayAty.class, bundle);
                    }
                });

            } else {
                viewHolder.mgv_pic.setVisibility(View.VISIBLE);
                viewHolder.framlay_video.setVisibility(View.GONE);
                // Here brackets are removed but quotes are kept; ImageAdapter strips them from
                // each piece after the split on commas, so ["a","b"] ends as the pictures a and b.
                String picStr = map.get("pic");
                if (picStr.contains("[")) {
                    picStr = picStr.replace("[", "");
                }
                if (picStr.contains("]")) {
                    picStr = picStr.replace("]", "");
                }
                // With an empty list the grid is hidden, so a recycled row shows no earlier post's
                // pictures.
                if (picStr.length() != 0) {
                    viewHolder.mgv_pic.setAdapter(new ImageAdapter(picStr.split(",")));
                } else {
                    viewHolder.mgv_pic.setVisibility(View.GONE);
                }
            }

            // Relative time from create_time; its text also feeds the badge choice below.
            viewHolder.tv_time.setText(DateUtils.showTimeBefore(map.get("create_time")));
            viewHolder.tv_browse.setText(map.get("view"));
            viewHolder.tv_comment_count.setText(map.get("comment_num"));
            viewHolder.tv_money.setText(map.get("send_num"));
            // Badge order: a recommended post gets the highlight badge first; otherwise a time
            // text containing 分钟 gets the new badge; otherwise the badge is hidden but keeps its
            // space.
            if(map.get("is_recommend").equals("1")){
                viewHolder.iv_post_type.setVisibility(View.VISIBLE);
                viewHolder.iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);
            }else if(viewHolder.tv_time.getText().toString().contains("分钟")){
                viewHolder.iv_post_type.setVisibility(View.VISIBLE);
                viewHolder.iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);
            }else{
                viewHolder.iv_post_type.setVisibility(View.INVISIBLE);
            }

            return view;
        }

        private class ViewHolder{
            @ViewInject(R.id.tv_sign)
            private TextView tv_sign;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.mgv_pic)
            private MeasureGridView mgv_pic;
            @ViewInject(R.id.tv_time)
            private TextView tv_time;
            @ViewInject(R.id.tv_browse)
            private TextView tv_browse;
            @ViewInject(R.id.tv_comment_count)
            private TextView tv_comment_count;
            @ViewInject(R.id.tv_money)
            private TextView tv_money;
            @ViewInject(R.id.iv_post_type)
            private ImageView iv_post_type;
            @ViewInject(R.id.framlay_video)
            private FrameLayout framlay_video;
            @ViewInject(R.id.iv_video)
            private ImageView iv_video;
            @ViewInject(R.id.iv_pay)
            private ImageView iv_pay;
        }
    }

    /**
     * Picture grid for one post, built from the split pic string. With at least three pictures it
     * shows only whole rows of three and puts the full count on the last shown cell.
     */
    private class ImageAdapter extends BaseAdapter{

        private List<Map<String, String>> list = new ArrayList<>();
        /**
         * Stays 0 unless some pictures are left out, in which case it holds the full count.
         */
        private int total = 0;

        public ImageAdapter(String[] str) {
            if(str == null){
                total = 0;
            }else{
                int len = str.length;
                // m is the number of full rows of three and n the pictures they hold. For example,
                // 5 pictures give m 1 and n 3, so 3 are shown and total is 5; 6 give n 6, so all
                // are shown and total stays 0; 2 give m 0, so both are shown and total stays 0.
                int m = len / 3;
                int n = m * 3;
                int num = n;
                if(m > 0){
                    if(len > n){
                        total = len;
                    }
                }else{
                    num = len;
                }
                Log.i("RRL", "ImageAdapter pics:" + str + ",show:" + num);
                // Only the first num entries enter list, each with its quotes removed; the rest
                // count only toward total.
                for(int i = 0;i < len;i++){
                    if(i < num){
                        Map<String, String> map = new HashMap<>();
                        String s = str[i];
                        if(s.contains("\"")){
                            s = s.replace("\"", "");
                        }
                        map.put("pic", s);
                        list.add(map);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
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
            if(view == null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(PostPersonAty.this).inflate(R.layout.item_post_person_pic, viewGroup, false);
                ViewUtils.inject(viewHolder, view);
                view.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) view.getTag();
            }

            Map<String, String> map = list.get(position);
            if(map.get("pic").length() == 0){
                Picasso.with(PostPersonAty.this).load(R.drawable.ic_default).into(viewHolder.iv_pic);
            }else{
                Picasso.with(PostPersonAty.this).load(map.get("pic"))
                        .error(R.drawable.ic_default).into(viewHolder.iv_pic);
            }

            // The full count appears only on the last cell and only when pictures were left out;
            // every other cell hides it, which also clears it from a recycled view.
            if(total == 0){
                viewHolder.tv_total.setVisibility(View.GONE);
            }else{
                if(total != 0 && position == getCount() - 1){
                    viewHolder.tv_total.setVisibility(View.VISIBLE);
                    viewHolder.tv_total.setText("共" + total + "张");
                }else{
                    viewHolder.tv_total.setVisibility(View.GONE);
                }
            }

            // 图片九宫格的图片点击
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("pics", JsonUtils.parseMapListToJson(list));
                    startActivity(ShowPigImageAty.class, bundle);
                }
            });

            return view;
        }

        private class ViewHolder{
            @ViewInject(R.id.iv_pic)
            private ImageView iv_pic;
            @ViewInject(R.id.tv_total)
            private TextView tv_total;
        }

    }

}
