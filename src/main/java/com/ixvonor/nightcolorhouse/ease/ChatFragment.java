/*
 * Extends the EaseUI chat screen with a gift menu and with product-link ("track") messages. On
 * activity creation it reads the current member id from DataUtils and the peer from the intent's
 * "to_mid", starts two requests (gold balance and gift catalog), and may send a track message at
 * once. The catalog is cut into pages of ten in giftList, which a banner in a bottom dialog shows
 * as four-column grids. Tapping an affordable gift closes that dialog, shows the picture enlarged
 * for a second, then reports the gift to the server and sends the picture as an image message.
 * Messages flagged is_track are drawn by a custom chat row.
 */
package com.ixvonor.nightcolorhouse.ease;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.io.FileUtils;
import com.android.net.JsonUtils;
import com.android.net.OnHttpListener;
import com.android.utils.DataUtils;
import com.android.utils.ListUtils;
import com.android.widget.banner.ConvenientBanner;
import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Member;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.mine.minewallet.RechargeAty;
import com.ixvonor.nightcolorhouse.permission.PermissionsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment {
    /**
     * Reassigned by every GiftHolder.UpdateUI, so it holds the adapter of the page bound most
     * recently.
     */
    private GiftAdapter giftAdapter;
    /**
     * m_id is the signed-in member, to_mid the chat peer from the intent, and total_gold the
     * balance string from the member-center response (null until that response arrives).
     */
    private String m_id, to_mid, total_gold;
    private Post post;
    /**
     * Pages of at most ten gift maps, filled by getGiftList and shown by the banner in iniGift.
     */
    private List<List<Map<String, String>>> giftList;
    private List<Map<String, String>> data;
    /**
     * Shared by the gift dialog and the enlarged-image dialog; a gift tap dismisses the first
     * before showBigImage overwrites the field.
     */
    private Dialog dialog;
    /**
     * Read from the intent's "type" extra in registerExtendMenuItem; the value 2 hides the gift
     * menu item.
     */
    private int type = 1;
    // Picasso holds a target only weakly, so the gift image's target is held here while it loads.
    private Target giftTarget;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // post must exist before getGiftList uses it, and m_id must be read before getGold sends
        // it.
        post = new Post();
        m_id = new DataUtils().getInfo(getContext()).get("m_id");
        to_mid = getActivity().getIntent().getStringExtra("to_mid");
        giftList = new ArrayList<>();
        // Both requests are asynchronous, so the gift dialog may open before either has answered.
        getGold();
        getGiftList();
        sendTrackMessage();
    }

    /**
     * 发送商品链接
     */
    public void sendTrackMessage(){
        // The flag comes from the fragment arguments, while the product fields come from the
        // activity intent.
        boolean is_track = getArguments().getBoolean("is_track", false);
        if(is_track){
            String title = getActivity().getIntent().getStringExtra("title");
            String desc = getActivity().getIntent().getStringExtra("desc");
            String price = getActivity().getIntent().getStringExtra("price");
            String img_url = getActivity().getIntent().getStringExtra("img_url");
            String item_url = getActivity().getIntent().getStringExtra("item_url");
            Map<String,String> map = new HashMap<>();
            map.put("title",title);
            map.put("price",price);
            map.put("desc",desc);
            map.put("img_url",img_url);
            map.put("item_url",item_url);
            // The text body is the bare product map as JSON; the wrapped form goes in the
            // "msgtype" attribute.
            EMMessage message = EMMessage.createTxtSendMessage(JsonUtils.parseMapToJson(map), toChatUsername);
            // Example: for {"title":"a"} this builds {"track":{"title":"a"}}.
            String sendResult = "{\"track\":" + JsonUtils.parseMapToJson(map) + "}";

            JSONObject sendJson = null;
            try {
                sendJson = new JSONObject(sendResult);
                // If building the JSONObject throws, neither attribute is set and the message is
                // never sent.
                message.setAttribute("msgtype", sendJson);
                //设置自定义属性列表
                message.setAttribute("is_track", true);//属性自己随意设置，在后续使用时会用到
                EMClient.getInstance().chatManager().sendMessage(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setUpView() {
        customChatRowProvider = new CustomChatRowProvider();
        super.setUpView();
        titleBar.setVisibility(View.GONE);
    }

    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        // Read here rather than in onActivityCreated because the menu items are registered during
        // view setup.
        type = getActivity().getIntent().getIntExtra("type", 1);
        if (type != 2) {
            // Adds a gift item with id 3; its click opens the gift dialog.
            inputMenu.registerExtendMenuItem("礼物", R.drawable.ic_menu_gift, 3, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
                @Override
                public void onClick(int itemId, View view) {
                    Log.i("RRL", "礼物点击");
                    showGiftDialog(getContext());
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionsManager after the base class has handled it.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    /**
     * On code "200", keeps data.gold in total_gold for the dialog label; any other code shows the
     * server message; transport failures are ignored.
     */
    private void getGold() {
        new Member().memberCenter(m_id, new OnHttpListener() {
            @Override
            public void onHttpSucceed(com.squareup.okhttp.Response response, String result) {
                Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
                String code = map.get("code");
                String message = map.get("message");
                if (code.equals("200")) {
                    Map<String, String> maps = JsonUtils.parseJSONObjectToMap(map.get("data"));
                    // Only fills the label text in the gift dialog; the affordability check in
                    // GiftAdapter reads "gold" from DataUtils instead.
                    total_gold = maps.get("gold");
                } else {
                    showToast(message);
                }
            }

            @Override
            public void onHttpFailure(com.squareup.okhttp.Request request, String errorMessage) {

            }
        });

    }

    /**
     * The label shows total_gold as it stands when the dialog opens; sendGift refreshes it for the
     * next opening through getGold.
     */
    protected void showGiftDialog(final Context context) {
        dialog = new Dialog(context, R.style.dialog_no_cover);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gift, null);
        ConvenientBanner convenient_Banner = (ConvenientBanner) view.findViewById(R.id.convenient_Banner);
        TextView tv_recharge = (TextView) view.findViewById(R.id.tv_recharge);
        TextView tv_color_money = (TextView) view.findViewById(R.id.tv_color_money);
        tv_color_money.setText("我的色币：" + total_gold);
        // Binds the banner to the giftList reference, so only the pages loaded so far appear.
        iniGift(convenient_Banner);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_bottom_anim);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Recharge opens RechargeAty with a slide transition and hides the extend menu, but leaves
        // the gift dialog open.
        tv_recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RechargeAty.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.android_anim_right_in, R.anim.android_anim_left_exit);
                inputMenu.hideExtendMenuContainer();
            }
        });
    }

    /**
     * Shows the gift picture in a centred, zooming dialog that closes itself after one second.
     */
    private void showBigImage(String url) {
        dialog = new Dialog(getContext(), R.style.dialog_no_cover);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_big_gift, null);
        ImageView iv_big = (ImageView) view.findViewById(R.id.iv_big);
        //加载url
        Picasso.with(getContext())
                .load(url)
                .into(iv_big);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_zoom);
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The Handler binds to the calling thread's looper; this method is reached through
        // runOnUiThread.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismisses whatever dialog the field holds when the message arrives, one second
                // after it was sent.
                dialog.dismiss();
            }
        }.sendEmptyMessageDelayed(1111, 1000);
    }

    /**
     * Pages the flat catalog in tens: with 23 gifts, i=9 and i=19 close full pages and i=22, the
     * last index, closes a page of 3. With 20 gifts, i=19 matches the modulo branch first, so no
     * empty page is added. An empty list adds nothing.
     */
    private void getGiftList() {
        post.giftList(new OnHttpListener() {
            @Override
            public void onHttpSucceed(com.squareup.okhttp.Response response, String result) {
                Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
                String code = map.get("code");
                String message = map.get("message");
                if (code.equals("200")) {
                    data = JsonUtils.parseJSONArrayToMapList(map.get("data"));
                    List<Map<String, String>> maps = new ArrayList<>();
                    for (int i = 0; i < ListUtils.getSize(data); i++) {
                        Map<String, String> mapRes = data.get(i);
                        maps.add(mapRes);
                        if ((i + 1) % 10 == 0) {
                            // Each successful response appends pages without clearing giftList
                            // first.
                            giftList.add(maps);
                            maps = new ArrayList<>();
                        } else if (i == ListUtils.getSize(data) - 1) {
                            giftList.add(maps);
                        }
                    }
                } else {
                    showToast(message);
                }
            }

            @Override
            public void onHttpFailure(com.squareup.okhttp.Request request, String errorMessage) {

            }
        });
    }

    public void iniGift(ConvenientBanner convenient_Banner) {
        // Resets the banner to the first page each time the dialog is built.
        convenient_Banner.setcurrentitem(0);
        convenient_Banner.setPages(
                new CBViewHolderCreator<GiftHolder>() {
                    @Override
                    public GiftHolder createHolder() {
                        return new GiftHolder();
                    }
                }, giftList)
                .setPageIndicator(new int[]{R.drawable.shape_circle_gray_banner, R.drawable.shape_circle_black});
    }

    /**
     * One holder per banner page: a four-column grid whose adapter is replaced on every bind.
     */
    public class GiftHolder implements Holder<List<Map<String, String>>> {
        private GridView gridView;

        @Override
        public View createView(Context context) {
            gridView = new GridView(context);
            gridView.setNumColumns(4);
            return gridView;
        }

        @Override
        public void UpdateUI(Context context, int position, List<Map<String, String>> data) {
            giftAdapter = new GiftAdapter(data);
            gridView.setAdapter(giftAdapter);

        }
    }

    /**
     * Lists the gifts of one page; getItem and getItemId carry no data, so all reads go through
     * list directly.
     */
    public class GiftAdapter extends BaseAdapter {
        private List<Map<String, String>> list;

        public GiftAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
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
            // Inflates and injects a row only when no recycled view exists; otherwise it reuses
            // the ViewHolder kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_gift, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Captured for the click listener, which is set again on every bind so that recycled
            // rows act on their current gift.
            final Map<String, String> map = list.get(position);
            Picasso.with(getContext())
                    .load(map.get("pic"))
                    .into(holder.iv_gift);
            holder.tv_text.setText(map.get("gift_name"));
            holder.tv_color_money.setText(map.get("gold_value"));
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Price and balance are both parsed as ints: with gold_value "50" and stored
                    // gold "30", only the top-up toast appears.
                    int str = Integer.parseInt(map.get("gold_value"));
                    int gold = Integer.parseInt(new DataUtils().getInfo(getContext()).get("gold"));
                    if (str > gold) {
                        Toast.makeText(getContext(), "您的色币不足，请充值", Toast.LENGTH_SHORT).show();
                    } else {
                        // Closes the gift dialog before showBigImage replaces the shared dialog
                        // field.
                        dialog.dismiss();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String url = list.get(position).get("pic");
                                showBigImage(url);
                                // Loads the same picture a second time as a bitmap; giftTarget
                                // keeps the target reachable.
                                Picasso.with(getContext())
                                        .load(list.get(position).get("pic"))
                                        .into(giftTarget = new Target() {
                                            @Override
                                            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                                if (list.get(position).get("pic").contains(".gif")) {

                                                }
                                                // Runs only once the bitmap has loaded; if loading
                                                // fails, the server is not told and no message is
                                                // sent.
                                                File file = new FileUtils().bitmapToFile(bitmap);
                                                // The gift request and the image message go out
                                                // independently; the message is sent whatever the
                                                // server answers.
                                                sendGift(list.get(position).get("id"));
                                                sendImageMessage(file.getAbsolutePath());
                                                inputMenu.hideExtendMenuContainer();
                                            }

                                            @Override
                                            public void onBitmapFailed(Drawable errorDrawable) {


                                            }

                                            @Override
                                            public void onPrepareLoad(Drawable placeHolderDrawable) {

                                            }
                                        });
                            }
                        });
                    }
                }

            });
            return convertView;
        }

        private class ViewHolder {
            /**
             * Filled by ViewUtils.inject from the annotated view ids.
             */
            @ViewInject(R.id.iv_gift)
            private ImageView iv_gift;
            @ViewInject(R.id.tv_text)
            private TextView tv_text;
            @ViewInject(R.id.tv_color_money)
            private TextView tv_color_money;
        }
    }

    /**
     * On code "200", reloads the balance through getGold; every response that arrives shows the
     * server's message.
     */
    private void sendGift(String gift_id) {
        post.sendGift(m_id, to_mid, gift_id, new OnHttpListener() {
            @Override
            public void onHttpSucceed(com.squareup.okhttp.Response response, String result) {
                Map<String, String> map = JsonUtils.parseJSONObjectToMap(result);
                String code = map.get("code");
                String message = map.get("message");
                if (code.equals("200")) {
                    getGold();
                    showToast(message);
                } else {
                    showToast(message);
                }
            }

            @Override
            public void onHttpFailure(com.squareup.okhttp.Request request, String errorMessage) {

            }
        });
    }

    /**
     * Returns the toast it shows so the caller can keep or cancel it.
     */
    public Toast showToast(String message) {
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    private final class CustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            return 1;
        }

        /**
         * Sent track messages get row type 14; received track messages and all other messages get
         * 0.
         */
        @Override
        public int getCustomChatRowType(EMMessage message) {
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_track", false)) {
                    if (message.direct() == EMMessage.Direct.RECEIVE) {
                        return 0;
                    } else {
                        return 14;
                    }
                }
            }
            return 0;
        }

        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            if (message.getType() == EMMessage.Type.TXT) {
                if (message.getBooleanAttribute("is_track", false)) {
                    return new EaseChatRowTrack(getActivity(), message, position, adapter);
                }
            }
            return null;
        }
    }
}
