/*
 * Shows one community post: the author's profile, the post text, either a video cover or a picture
 * grid, the avatars of users who sent rewards, a linked product, and a comment list with like
 * toggles and nested replies. initialize reads m_id and post_id from the intent and attaches the
 * adapters. onHttpRequest starts the post-info and comment-list requests with the activity as
 * listener, and onHttpSucceed routes each response by a substring of its request URL. The
 * post-info branch fills info, send_head_pic and the goods and share fields, which the reward,
 * rank, comment-hint and chat clicks read later, so those clicks expect that response to have
 * arrived first.
 */
package com.ixvonor.nightcolorhouse.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.net.OnHttpListener;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.listview.LinearListView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.ease.ChatAty;
import com.ixvonor.nightcolorhouse.good.NormalGoodDetailAty;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.main.LoginAty;
import com.ixvonor.nightcolorhouse.utils.AndroidBug5497Workaround;
import com.ixvonor.nightcolorhouse.utils.DateUtils;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.video.VideoPayAty;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情
 */

public class PostDetailAty extends BaseAty {

    @ViewInject(R.id.iv_post_type)
    private ImageView iv_post_type;
    @ViewInject(R.id.tv_browse)
    private TextView tv_browse;
    @ViewInject(R.id.tv_comment_count)
    private TextView tv_comment_count;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_pay_count)
    private TextView tv_pay_count;
    @ViewInject(R.id.tv_jb)
    private TextView tv_jb;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_level)
    private TextView tv_level;
    @ViewInject(R.id.tv_nickname)
    private TextView tv_nickname;
    @ViewInject(R.id.tv_sex_age)
    private TextView tv_sex_age;
    @ViewInject(R.id.tv_address_time)
    private TextView tv_address_time;
    @ViewInject(R.id.tv_sign)
    private TextView tv_sign;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.mgv_pic)
    private MeasureGridView mgv_pic;
    @ViewInject(R.id.llv_pay_people)
    private LinearListView llv_pay_people;
    @ViewInject(R.id.llv_reply_post)
    private LinearListView llv_reply_post;
    /**
     * headAdapter draws send_head_pic and commentAdapter draws data. Both are created once in
     * initialize and are only notified when a response replaces their list.
     */
    private HeadAdapter headAdapter;
    private CommentAdapter commentAdapter;
    @ViewInject(R.id.iv_good_ico)
    private ImageView iv_good_ico;
    @ViewInject(R.id.tv_good_name)
    private TextView tv_good_name;
    @ViewInject(R.id.tv_good_price)
    private TextView tv_good_price;
    @ViewInject(R.id.tv_good_buy)
    private TextView tv_good_buy;
    @ViewInject(R.id.linlay_input)
    private LinearLayout linlay_input;
    @ViewInject(R.id.etxt_inpu)
    private EditText etxt_inpu;


    @ViewInject(R.id.iv_video)
    private ImageView iv_video;
    @ViewInject(R.id.iv_pay)
    private ImageView iv_pay;

    @ViewInject(R.id.framlay_video)
    private FrameLayout framlay_video;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    @ViewInject(R.id.linlay_chat_and_comment)
    private LinearLayout linlay_chat_and_comment;

    /**
     * A single request helper serves every call in this screen. Each call passes a listener, which
     * is either this activity or an inline one in the like handler.
     */
    private Post post;
    private String post_id;
    private String m_id;//帖子创建者
    /**
     * Holds the comment maps from commentList responses. It stays null until the first response
     * arrives, and both the row clicks and CommentAdapter index into it by position.
     */
    private List<Map<String, String>> data;
    /**
     * share_title and share_content are copied from the TextViews after they are filled. They hold
     * the rendered text rather than the raw server fields, and they stay null until postInfo
     * succeeds.
     */
    private String share_title;
    private String share_content;
    private String share_pic;
    private String url;
    /**
     * The goods fields come from the top level of the post-info data map, not from info. The buy
     * click reads goods_id when it is tapped.
     */
    private String goods_id;
    private String goods_logo;
    private String goods_price;
    private String goods_name;
    /**
     * Taken from info in the post-info branch. It is stored with the author's avatar and nickname,
     * then passed as userId when opening ChatAty.
     */
    private String easemob_account;
    /**
     * The comment page number, sent as a string. In onHttpSucceed, p == 1 replaces data and any
     * other value appends to it.
     */
    private int p=1;
    /**
     * The author and post map parsed from data.info. It is passed whole to the reward dialog and
     * the rank screen, and the comment button uses its nickname.
     */
    private Map<String, String> info;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_post_detail;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this,false);
        AndroidBug5497Workaround.assistActivity(this);
        // Both extras must be present. m_id identifies the post author and post_id identifies the
        // post, and every post-info and comment request sends post_id.
        Intent intent = getIntent();
        m_id = intent.getStringExtra("m_id");
        post_id = intent.getStringExtra("post_id");
        post = new Post();
        headAdapter = new HeadAdapter();
        commentAdapter = new CommentAdapter();
        llv_pay_people.setAdapter(headAdapter);
        llv_reply_post.setAdapter(commentAdapter);
        // The comment input stays hidden until the comment button swaps it in for the chat and
        // comment bar.
        linlay_input.setVisibility(View.GONE);
        // position indexes send_head_pic directly, because HeadAdapter.getItem returns null. The
        // rewarder's from_mid is forwarded as to_mid to open that user's page.
        llv_pay_people.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("to_mid", send_head_pic.get(position).get("from_mid"));
                startActivity(PostPersonAty.class, bundle);
            }
        });
        // Opens the child-comment screen for the tapped comment's id. The "共N条评论" text inside each
        // row does the same.
        llv_reply_post.setOnItemClickListener(new LinearListView.OnItemClickListener() {
            @Override
            public void onItemClick(LinearListView parent, View view, int position, long id) {
                Map<String, String> map = data.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("comment_id", map.get("id"));
                startActivity(PostChildCommentAty.class, bundle);
            }
        });
    }

    /**
     * The reward, comment and chat branches first check isLogin. If the user is not logged in,
     * they open LoginAty and return before doing anything else.
     */
    @OnClick({R.id.imgv_back, R.id.framlay_head, R.id.tv_jb, R.id.tv_reward,R.id.iv_share, R.id.iv_rank, R.id.tv_good_buy, R.id.linlay_comment, R.id.linlay_chat, R.id.tv_send})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back://返回
                finish();
                break;
            case R.id.iv_share://分享
                // The share map is built from fields that the post-info branch sets. Tapping share
                // before that response arrives passes null title and content.
                Map<String, String> share_info = new HashMap<>();
                share_info.put("title", share_title);
                share_info.put("content", share_content);
                share_info.put("pic", share_pic);
                share_info.put("url","http://www.share-site.example");
                Log.i("RRL","title:"+share_title+",share_content:"+share_content+",share_pic:"+share_pic);
                DialogUtils.showShareDialog(this, share_info);
                break;
            case R.id.framlay_head:
                Bundle bundle4 = new Bundle();
                bundle4.putString("to_mid",m_id);
                startActivity(PostPersonAty.class, bundle4);
                break;
            case R.id.tv_jb://举报
                // The report result arrives in the reportMember branch of onHttpSucceed, which
                // only shows the server message.
                showLoadingDialog(LoadingMode.DIALOG);
                // The report is filed against the post's author, m_id.
                post.reportMember(m_id, this);
                break;
            case R.id.tv_reward://悬赏
                if(!isLogin()){
                    startActivity(LoginAty.class,null);
                    return;
                }
                DialogUtils.showRewardDialog(this, info);
                break;
            case R.id.iv_rank://悬赏排行榜
                Bundle bundle3 = new Bundle();
                bundle3.putString("post_id", post_id);
                // The cast needs the map returned by parseJSONObjectToMap to be a HashMap so it
                // can go into the Bundle as a Serializable.
                bundle3.putSerializable("info", (HashMap<String, String>) info);
                startActivity(RewardRankAty.class, bundle3);
                break;
            case R.id.tv_good_buy://购买商品
                // Passes no bundle, so no goods_id is sent. After postInfo succeeds, onHttpSucceed
                // also sets a listener on this view that does pass goods_id.
                startActivity(NormalGoodDetailAty.class, null);
                break;
            case R.id.linlay_comment://评论
                if(!isLogin()){
                    startActivity(LoginAty.class,null);
                    return;
                }
                // Swaps the bottom bars and clears leftover text. The hint reads info's nickname,
                // so info must already be loaded.
                linlay_input.setVisibility(View.VISIBLE);
                linlay_chat_and_comment.setVisibility(View.GONE);
                etxt_inpu.setText("");
                etxt_inpu.setHint("评论" + info.get("nickname"));
                break;
            case R.id.linlay_chat://私聊
                if(!isLogin()){
                    startActivity(LoginAty.class,null);
                    return;
                }
                // Users without VIP status get a two-button dialog. The first listener only
                // dismisses it, and the second dismisses it and opens BuyVipAty; either way the
                // chat is not opened.
                if(!BuyVipAty.isBuyVip(getUserInfo())){
                    com.android.utils.DialogUtils.showDialog(this, "您还不是VIP会员，是否开通VIP会员？", "取消", "开通", new com.android.utils.DialogUtils.OnCancelListener() {
                        @Override
                        public void onCancel(Dialog dialog, View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }, new com.android.utils.DialogUtils.OnDismissListener() {
                        @Override
                        public void onDismiss(Dialog dialog, View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            startActivity(BuyVipAty.class,null);
                        }
                    });
                    return;
                }
                // userId carries the easemob_account value from post info, and to_mid carries the
                // post author's id.
                Bundle bundle1 = new Bundle();
                bundle1.putString("userId",easemob_account);
                bundle1.putString("to_mid",m_id);
                startActivity(ChatAty.class, bundle1);
                break;
            case R.id.tv_send://发送评论
                // The input is trimmed, so whitespace-only input counts as empty. In that case a
                // toast appears, nothing is sent and the input bar stays open.
                String comment = etxt_inpu.getText().toString().trim();
                if (comment.length() == 0) {
                    showToast("评论内容为空！");
                    return;
                }
                // The chat and comment bar returns immediately, but linlay_input is hidden only
                // when the addComment branch sees code 200.
                linlay_chat_and_comment.setVisibility(View.VISIBLE);
                showLoadingDialog(LoadingMode.DIALOG);
                Log.i("RRL", "评论 m_id:" + getUserInfo().get("m_id") + ",post_id:" + post_id + ",content:" + comment);
                // The commenter is the logged-in user's m_id from getUserInfo, not the post
                // author's m_id field.
                post.addComment(getUserInfo().get("m_id"), post_id, comment, this);
                // The keyboard is hidden after the request is queued, so it closes whether or not
                // the comment succeeds.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                imm.hideSoftInputFromWindow(etxt_inpu.getWindowToken(), 0);
        }
    }

    /**
     * Both requests start together, and either response may arrive first. Each one is handled on
     * its own by URL in onHttpSucceed, so the order does not matter.
     */
    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        showLoadingDialog(LoadingMode.CONTENT);
        post.postInfo(m_id,post_id, this);
        // The comment list is requested with the viewer's id, not the author's, presumably so each
        // comment's is_like reflects the current user.
        post.commentList(getUserInfo().get("m_id"), p+"", post_id, this);
    }

    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        // This local url shadows the field url. It is the full request URL and is used only to
        // pick the branch below.
        String url = response.request().urlString();
        Map<String, String> map1 = JsonUtils.parseJSONObjectToMap(result);
        String code = map1.get("code");
        String message = map1.get("message");
        // code is compared as a string. Any value other than "200" ends in a toast of the server
        // message, whatever the request was.
        if (code.equals("200")) {
            if (url.contains("postInfo")) {
                // The response data is itself a JSON object. It contains an info object, a
                // send_head_pic array, and goods_id, goods_name, goods_price and goods_logo.
                Map<String, String> map = JsonUtils.parseJSONObjectToMap(map1.get("data"));
                info = JsonUtils.parseJSONObjectToMap(map.get("info"));
                ImageLoader.show(this, info.get("head_pic"), iv_head, R.drawable.ic_default);
                tv_level.setText(info.get("degree"));
                tv_nickname.setText(info.get("nickname"));
                easemob_account = info.get("easemob_account");
                // Saves the author's avatar and nickname under their easemob_account so the chat
                // screen can show them.
                BaseEaseUI.getInstance().saveEMUserInfo(this, easemob_account, info.get("head_pic"), info.get("nickname"));
                // The "00" pattern pads to at least two digits, e.g. age "7" shows "07", "25"
                // stays "25" and "103" stays "103". age must parse as an integer.
                DecimalFormat format = new DecimalFormat("00");
                tv_sex_age.setText(format.format(Integer.parseInt(info.get("age"))));
                String sex = info.get("sex");
                // sex "1" and "2" pick the two gendered backgrounds, and any other value,
                // including an empty one, falls back to the unknown icon.
                if (sex.equals("1")) {
                    tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
                } else if (sex.equals("2")) {
                    tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
                } else {
                    tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
                }
                // The text has the form province-city, two spaces, then the relative time from
                // DateUtils, e.g. "A-B  5分钟前"-style text.
                tv_address_time.setText(info.get("province_name") + "-" + info.get("city_name") + "  " + DateUtils.showTimeBefore(info.get("create_time")));
                // The recommended flag wins. Otherwise the new-post badge depends on the
                // relative-time text built just above containing "分钟".
                if (info.get("is_recommend").equals("1")) {//精华帖
                    iv_post_type.setVisibility(View.VISIBLE);
                    iv_post_type.setImageResource(R.drawable.ic_shehui_jinghua);
                } else {
                    if (tv_address_time.getText().toString().contains("分钟")) {//新帖
                        iv_post_type.setVisibility(View.VISIBLE);
                        iv_post_type.setImageResource(R.drawable.ic_tiezi_xin);
                    } else {//普通帖
                        // INVISIBLE rather than GONE keeps the badge's space, so the layout does
                        // not shift between post types.
                        iv_post_type.setVisibility(View.INVISIBLE);
                    }
                }
                tv_browse.setText(info.get("view"));
                tv_comment_count.setText(info.get("comment_num"));
                tv_money.setText(info.get("send_num"));
                tv_pay_count.setText(info.get("send_num"));
                tv_sign.setText(info.get("title"));
                share_title = tv_sign.getText().toString();
                // fromHtml turns the HTML content into styled text, and share_content takes the
                // plain text of that, without the tags.
                tv_content.setText(Html.fromHtml(info.get("content")));
                share_content = tv_content.getText().toString();
                String video=info.get("video");
                // A non-empty video field switches to video mode. The picture grid is hidden, and
                // the pic field supplies the cover image.
                if(video.length()!=0){
                    mgv_pic.setVisibility(View.GONE);
                    framlay_video.setVisibility(View.VISIBLE);
                    String pic=info.get("pic");
                    // pic arrives as a JSON-style array string. Stripping the brackets and quotes
                    // turns ["x.jpg"] into x.jpg, which is then loaded as a single URL.
                    if(pic.contains("[")){
                        pic=pic.replace("[","");
                    }
                    if(pic.contains("]")){
                        pic=pic.replace("]","");
                    }
                    pic=pic.replace("\"","");
                    if(pic.contains("\"")){
                       pic= pic.replace("\"","");
                    }
                    ImageLoader.show(this,pic,iv_video,R.drawable.ic_default);
                    // The click reads info.get("video") when tapped rather than using the local
                    // variable. The path is passed to VideoPayAty.
                    iv_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String video = info.get("video");
                            Bundle bundle = new Bundle();
                            bundle.putString("path",video);
                            startActivity(VideoPayAty.class,bundle);
                        }
                    });
                }else{
                    mgv_pic.setVisibility(View.VISIBLE);
                    framlay_video.setVisibility(View.GONE);
                    String pic=info.get("pic");
                    if(pic.contains("[")){
                        pic=pic.replace("[","");
                    }
                    if(pic.contains("]")){
                        pic=pic.replace("]","");
                    }
                    // If pic is empty after stripping, no adapter is set, so the grid shows
                    // nothing on the first load.
                    if (pic.length() != 0) {
                        mgv_pic.setAdapter(new ImageAdapter(pic.split(",")));
                    }
                }
                // The rewarder list is replaced, not merged, and the avatar row is redrawn from
                // it.
                send_head_pic = JsonUtils.parseJSONArrayToMapList(map.get("send_head_pic"));
                headAdapter.notifyDataSetChanged();
                goods_id = map.get("goods_id");
                goods_name = map.get("goods_name");
                goods_price = map.get("goods_price");
                goods_logo = map.get("goods_logo");
                ImageLoader.show(this, goods_logo, iv_good_ico, R.drawable.ic_default);
                tv_good_name.setText(goods_name);
                tv_good_price.setText("¥" + goods_price);
                // This listener reads the goods_id field when tapped, so it always uses the most
                // recently loaded product.
                tv_good_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("goods_id", goods_id);
                        startActivity(NormalGoodDetailAty.class, bundle);
                    }
                });
            }else if (url.contains("commentList")) {
                // Page 1 replaces the list, and later pages append. Appending needs data to be
                // non-null already, i.e. page 1 must have loaded first.
                if(p==1){
                    data = JsonUtils.parseJSONArrayToMapList(map1.get("data"));
                }else{
                    data.addAll(JsonUtils.parseJSONArrayToMapList(map1.get("data")));
                }
                commentAdapter.notifyDataSetChanged();
            }else if(url.contains("addComment")){
                // After a successful comment, page p is reloaded. The new list arrives through the
                // commentList branch above, and the input bar is hidden.
                post.commentList(getUserInfo().get("m_id"), p+"", post_id, this);
                showToast(message);
                linlay_input.setVisibility(View.GONE);
            }else if(url.contains("reportMember")){
                showToast(message);
            }
        } else {
            showToast(message);
        }
    }

    /**
     * The rewarders parsed from the post-info data. Each map supplies head_pic for HeadAdapter and
     * from_mid for the avatar-row click.
     */
    private List<Map<String, String>> send_head_pic;

    /**
     * Draws one avatar per rewarder. getItem and getItemId return placeholders, so callers index
     * send_head_pic themselves.
     */
    private class HeadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(send_head_pic);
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
            ViewHolder holder;
            // The holder is created and injected only when a new row is inflated. Recycled rows
            // reuse the holder stored in the view tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PostDetailAty.this).inflate(R.layout.item_community_post_detail_head, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = send_head_pic.get(position);
            ImageLoader.show(PostDetailAty.this, map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
        }
    }

    /**
     * Renders data. Each row binds profile fields, the comment text, the like checkbox and a
     * nested reply list, and re-attaches its click listeners on every bind because the row may be
     * recycled at another position.
     */
    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PostDetailAty.this).inflate(R.layout.item_community_post_detil_comment, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The divider is hidden only on the last row, e.g. with 3 comments, position 2 has
            // none.
            holder.view_divider.setVisibility(position == getCount()-1?View.GONE:View.VISIBLE);
            Map<String, String> map = data.get(position);
            ImageLoader.show(PostDetailAty.this, map.get("head_pic"), holder.iv_head, R.drawable.ic_default);
            holder.tv_level.setText(map.get("degree"));
            holder.tv_nickname.setText(map.get("nickname"));
            DecimalFormat format = new DecimalFormat("00");
            // The same two-digit padding as the author's age, e.g. "9" shows "09". age must be an
            // integer string.
            holder.tv_sex_age.setText(format.format(Integer.parseInt(map.get("age"))));
            String sex = map.get("sex");
            if (sex.equals("1")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nan_no_padding);
            } else if (sex.equals("2")) {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_shequ_nv_no_padding);
            } else {
                holder.tv_sex_age.setBackgroundResource(R.drawable.ic_sex_unknow);
            }
            holder.tv_address_time.setText(map.get("province_name") + "-" + map.get("city_name") + "  " + DateUtils.showTimeBefore(map.get("create_time")));
            if(map.get("comment")!=null)
                holder.tv_comment.setText(map.get("comment"));
            else
                holder.tv_comment.setText("");
            // reply_num is shown as the total number of replies. Tapping this text opens the
            // child-comment screen for this comment.
            holder.tv_comment_count.setText("共" + map.get("reply_num") + "条评论");
            holder.cbx_praise.setText(map.get("like_num"));
            // is_like "1" means the current user has liked the comment. The key must be present,
            // or equals fails on null.
            holder.cbx_praise.setChecked(map.get("is_like").equals("1"));
            // A CheckBox flips its checked state before calling this listener, so isChecked() is
            // the new state: checked sends a like and unchecked sends an unlike.
            holder.cbx_praise.setOnClickListener(new View.OnClickListener() {//评论点赞
                @Override
                public void onClick(View v) {
                    if(!isLogin()){
                        startActivity(LoginAty.class,null);
                        return;
                    }
                    // position is the one captured at bind time, and the id is read from data when
                    // the click happens.
                    String comment_id = data.get(position).get("id");
                    // This local m_id shadows the author field and holds the logged-in user's id,
                    // which is sent with the like request.
                    final String m_id = getUserInfo().get("m_id");
                    Log.i("RRL","点赞 comment_id："+comment_id+",m_id:"+m_id);
                    showLoadingDialog(LoadingMode.DIALOG);
                    if (holder.cbx_praise.isChecked()) {
                        post.likeComment(comment_id, m_id, new OnHttpListener() {
                            @Override
                            public void onHttpFailure(Request request, String message) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onHttpSucceed(Response response, String result) {
                                dismissLoadingDialog();
                                Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
                                String code = map.get("code");
                                String message = map.get("message");
                                if (code.equals("200")) {
                                    // The reload uses the local m_id, the current user, so is_like
                                    // is the viewer's. It goes through the activity listener,
                                    // which re-renders the counts.
                                    post.commentList(m_id, p+"", post_id, PostDetailAty.this);
                                    showToast(message);
                                } else {
                                    // When the server rejects the like, the box is unchecked to
                                    // undo the local toggle.
                                    holder.cbx_praise.setChecked(false);
                                    showToast(message);
                                }
                            }
                        });
                    } else {
                        post.disLikeComment(comment_id, m_id, new OnHttpListener() {
                            @Override
                            public void onHttpFailure(Request request, String message) {
                                dismissLoadingDialog();
                            }

                            @Override
                            public void onHttpSucceed(Response response, String result) {
                                dismissLoadingDialog();
                                Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
                                String code = map.get("code");
                                String message = map.get("message");
                                if (code.equals("200")) {
                                    // A successful unlike reloads the same page through the
                                    // activity listener, so the counts and is_like are rendered
                                    // from the server.
                                    post.commentList(m_id, p+"", post_id, PostDetailAty.this);
                                    showToast(message);
                                } else {
                                    // When the server rejects the unlike, the box is checked again
                                    // to undo the local toggle.
                                    holder.cbx_praise.setChecked(true);
                                    showToast(message);
                                }
                            }
                        });
                    }
                }
            });
            // reply_list is a nested JSON array inside each comment. It is parsed again and given
            // a fresh ReplyAdapter on every bind.
            List<Map<String, String>> reply_list = JsonUtils.parseJSONArrayToMapList(map.get("reply_list"));
            holder.llv_reply.setAdapter(new ReplyAdapter(reply_list));
            holder.tv_comment_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> map = data.get(position);
                    Bundle bundle = new Bundle();
                    bundle.putString("comment_id", map.get("id"));
                    startActivity(PostChildCommentAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_head)
            private ImageView iv_head;
            @ViewInject(R.id.tv_level)
            private TextView tv_level;
            @ViewInject(R.id.tv_nickname)
            private TextView tv_nickname;
            @ViewInject(R.id.tv_sex_age)
            private TextView tv_sex_age;
            @ViewInject(R.id.tv_address_time)
            private TextView tv_address_time;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.tv_comment)
            private TextView tv_comment;
            @ViewInject(R.id.llv_reply)
            private LinearListView llv_reply;
            @ViewInject(R.id.tv_comment_count)
            private TextView tv_comment_count;
            @ViewInject(R.id.cbx_praise)
            private CheckBox cbx_praise;
            @ViewInject(R.id.iv_post_type)
            private ImageView iv_post_type;
            @ViewInject(R.id.linlay_item)
            private LinearLayout linlay_item;
            @ViewInject(R.id.view_divider)
            private View view_divider;
        }
    }

    /**
     * Draws the replies of one comment from the list passed in, one line per reply.
     */
    private class ReplyAdapter extends BaseAdapter {
        private List<Map<String, String>> list;

        public ReplyAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return null;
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
                convertView = LayoutInflater.from(PostDetailAty.this).inflate(R.layout.item_community_post_detail_reply, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            // Builds one HTML line made of two font spans with different colors: the replier's
            // nickname with a full-width colon, then the reply text.
            String content = "<font color=\"#24A1FF\">" + map.get("nickname") + "：</font><font color=\"#AAAAAA\">" + map.get("reply_content") + "</font>";
            // From API 24 the flags overload of fromHtml is used. Older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.tv_reply.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.tv_reply.setText(Html.fromHtml(content));
            }
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.tv_reply)
            private TextView tv_reply;
        }
    }

    /**
     * Holds the split picture entries for the grid. It also builds list, one {"pic": url} map per
     * entry with quotes removed, which the viewer receives as JSON.
     */
    private class ImageAdapter extends BaseAdapter {
        private String[] pics;
        private List<Map<String, String>> list;

        public ImageAdapter(String[] pics) {
            this.pics = pics;
            // A null array leaves list null, and getCount then reports 0.
            if (pics == null) return;
            list = new ArrayList<>();
            for (int i = 0; i < pics.length; i++) {
                Map<String, String> map = new HashMap<>();
                String img;
                if (pics[i].contains("\"")) {
                    img = pics[i].replace("\"", "");
                } else {
                    img = pics[i];
                }
                map.put("pic", img);
                list.add(map);
            }
        }

        @Override
        public int getCount() {
            return pics == null ? 0 : pics.length;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PostDetailAty.this).inflate(R.layout.item_community_post_detail_pic, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String pic;
            // Quotes are removed again here because pics still holds the raw split entries, e.g.
            // "a.jpg" with quotes becomes a.jpg.
            if (pics[position].contains("\"")) {
                pic = pics[position].replace("\"", "");
            } else {
                pic = pics[position];
            }
            holder.iv_pic.setVisibility(View.VISIBLE);
            ImageLoader.show(PostDetailAty.this, pic, holder.iv_pic, R.drawable.ic_default);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The viewer gets the tapped index and the JSON of every picture, so it can
                    // open on the tapped one.
                    bundle.putInt("position", position);
                    bundle.putString("pics", JsonUtils.parseMapListToJson(list));
                    startActivity(ShowPigImageAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_pic)
            private ImageView iv_pic;
        }
    }
}
