/*
 * Shows the message center: three fixed entries for system notices, order messages and online
 * service, filled from a server reply, plus a swipe-deletable list of chat conversations built
 * from the chat SDK's local store. requestHttp rebuilds member_list from local conversations and
 * posts their accounts to Msg.msgCenter. onHttpSucceed then fills the fixed entries, stores each
 * account's avatar and nickname, and drops the service and own accounts from the list. Reloads
 * come from onHttpRequest, pull-to-refresh, every resume after the first, and incoming chat or
 * command messages.
 */
package com.ixvonor.nightcolorhouse.index.message;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.net.JsonUtils;
import com.android.utils.DataUtils;
import com.android.utils.ListUtils;
import com.android.utils.ScreenUtils;
import com.android.widget.image.CircleTransform;
import com.android.widget.refresh.PtrLayout;
import com.android.widget.refresh.PtrScrollView;
import com.android.widget.swipemenulistview.SwipeMenu;
import com.android.widget.swipemenulistview.SwipeMenuCreator;
import com.android.widget.swipemenulistview.SwipeMenuItem;
import com.android.widget.swipemenulistview.SwipeMenuListView;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.ease.BaseEaseUI;
import com.ixvonor.nightcolorhouse.ease.ChatAty;
import com.ixvonor.nightcolorhouse.http.Msg;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 消息中心页面
public class MessageCenterAty extends BaseAty implements PtrLayout.OnRefreshListener {

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @ViewInject(R.id.item_tv_date)
    private TextView item_tv_date;

    @ViewInject(R.id.item_tv_content)
    private TextView item_tv_content;

    @ViewInject(R.id.tv_mine_msg_date)
    private TextView tv_mine_msg_date;

    @ViewInject(R.id.tv_mine_msg_content)
    private TextView tv_mine_msg_content;

    @ViewInject(R.id.tv_online_customer_time)
    private TextView tv_online_customer_time;

    @ViewInject(R.id.tv_online_customer_content)
    private TextView tv_online_customer_content;

    @ViewInject(R.id.tv_message_circle)
    private TextView tv_message_circle;

    @ViewInject(R.id.mlv_chat_msg)
    private SwipeMenuListView mlv_chat_msg;

    @ViewInject(R.id.ptrsv)
    private PtrScrollView ptrsv;

    private Msg msg;

    private ChatMessageAdapter chatMessageAdapter;

    /**
     * Rows of the chat list, each with time, from, isUnread ("1" or "0") and content; requestHttp
     * replaces it, while onHttpSucceed, the delete menu and the adapter all change or read the
     * same object.
     */
    private List<Map<String, String>> member_list;

    /**
     * Set only by a successful reply, so it is null until then; it names the chat opened from the
     * online entry and the account hidden from the list.
     */
    private String service_account;

    private String service_head_pic;

    /**
     * Date-only pattern used for every time shown on this screen, so the time of day is dropped.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * False until the first onResume has run, so that first resume sends no request.
     */
    private boolean isOnResume;

    /**
     * Added in initialize and removed in onDestroy, so a closed screen no longer hears messages.
     */
    private EMMessageListener emMessageListener;

    @Override
    protected int setTitleViewById() {
        return R.id.linlay_title;
    }

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_message_center;
    }

    @Override
    protected void initialize() {
        // 设置沉浸式状态栏
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // Each swiped row gets one red delete item 80dp wide, so the click listener below only
        // ever sees menu index 0.
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.color_red)));
                deleteItem.setWidth(ScreenUtils.dpToPx(80));//设置宽
                deleteItem.setTitleSize(18);//设置字体大小
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(getResources().getColor(R.color.color_white));
                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        mlv_chat_msg.setMenuCreator(swipeMenuCreator);

        // 滑动事件
        mlv_chat_msg.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the item inside the swipe menu and position is the row in member_list.
                switch (index) {
                    case 0:
                        // 获取要删除的账号
                        String easemob_account = member_list.get(position).get("from");
                        // 删除会话，并删除聊天记录
                        boolean isDelete = EMClient.getInstance().chatManager().deleteConversation(easemob_account, true);
                        // The row leaves the list only after the SDK reports the deletion, keeping
                        // list and local store in step; on failure the list is left unchanged.
                        if (isDelete) { // 删除成功
                            member_list.remove(position); // 从集合中移除
                            chatMessageAdapter.notifyDataSetChanged();
                        } else { // 删除失败
                            showToast("删除失败或者不存在此用户的会话");
                        }
                        break;
                }
                return false;
            }
        });

        // Set up before the SDK listener is added, since its callbacks rebuild and redraw this
        // list through the adapter.
        member_list = new ArrayList<>();
        chatMessageAdapter = new ChatMessageAdapter();
        mlv_chat_msg.setAdapter(chatMessageAdapter);
        ptrsv.setOnRefreshListener(this);
        addEMMessageListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume does nothing; each later one reloads, so coming back to this screen
        // picks up new conversations and read states.
        if (isOnResume) { // 不是第一次执行
            requestHttp();
        }
        isOnResume = true;
    }

    @Override
    protected void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(emMessageListener);
        super.onDestroy();
    }

    @Override
    protected void onHttpRequest() {
        super.onHttpRequest();
        // Shows the content loading state, then runs the same request as refresh and resume.
        showLoadingDialog(LoadingMode.CONTENT);
        requestHttp();
    }

    // 添加消息监听器
    private void addEMMessageListener() {
        // Only new chat and command messages reload the list and send the unread broadcast; read
        // and delivery receipts are only imported, and recall or change events are ignored.
        emMessageListener = new EMMessageListener() {
            /**
             * 收到新消息
             * @param messages 收到的消息列表
             */
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Message callbacks are delivered by the chat SDK, which may not be the UI thread,
                // so member_list and format, which the list reads, are rebuilt on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHttp();
                    }
                });
                // 当收到未读消息时，更新未读消息个数
                sendUnreadMessage();
                EMClient.getInstance().chatManager().importMessages(messages);
            }
            /**
             * 收到新的CMD消息
             *
             * @param messages
             */
            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                // 当收到CMD消息时，更新消息列表
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestHttp();
                    }
                });
                // 当收到未读消息时，更新未读消息个数
                sendUnreadMessage();
                EMClient.getInstance().chatManager().importMessages(messages);
            }
            /**
             * 收到新的已读回执
             *
             * @param messages
             */
            @Override
            public void onMessageRead(List<EMMessage> messages) {
                EMClient.getInstance().chatManager().importMessages(messages);
            }
            /**
             * 收到新的发送回执
             *
             * @param messages
             */
            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
                EMClient.getInstance().chatManager().importMessages(messages);
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
            }
        };
        EMClient.getInstance().chatManager().addMessageListener(emMessageListener);
    }

    // 发送未读消息广播
    private void sendUnreadMessage() {
        // Carries no extras and is sent for every new chat or command message; requestHttp sends
        // the same action with "read" set to 2 when no row is unread.
        Intent intent = new Intent("ACTION_UNREAD_MESSAGE");
        sendBroadcast(intent);
    }

    /**
     * 判断消息列表中是否有未读消息
     *
     * @return
     */
    private boolean isUnreadMessage() {
        // Stops at the first row whose isUnread is "1"; an empty list gives false.
        boolean flag = false;
        for (int i = 0; i < ListUtils.getSize(member_list); i++) {
            // 模块 isUnread 状态
            if (member_list.get(i).get("isUnread").equals("1")) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private void requestHttp() {
        // 获取本地会话集合
        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
        // Builds a JSON array by hand: for accounts a and b the loop yields
        // [{"easemob_account":"a"},{"easemob_account":"b"}, and the trailing comma is cut below;
        // with no conversations it stays "[" and ends as "[]".
        StringBuffer member_json = new StringBuffer("[");
        if (allConversations != null) {
            // The list is rebuilt, and the adapter told, only when the SDK returns a map. Otherwise
            // the previous list is kept.
            member_list = new ArrayList<>();
            for (Map.Entry<String, EMConversation> entry : allConversations.entrySet()) {
                // Every conversation's account goes into the request, including those whose row is
                // skipped below.
                String easemob_account = entry.getKey(); // 获取键
                // 拼接会话中的帐号，发送给服务器取到头像，用户名，客服帐号等等消息
                member_json.append("{\"easemob_account\":\"" + easemob_account + "\"},");
                // 获取此会话对象
                EMConversation conversation = entry.getValue();
                Map<String, String> map = new HashMap<>();
                EMMessage lastMessage = conversation.getLastMessage();
                // A row is added only when the conversation has a last message sent by someone
                // other than the current user; conversations where the user wrote last are left
                // out of the list.
                if (lastMessage != null && !lastMessage.getFrom().equals(getUserInfo().get("easemob_account"))) {
                    map.put("time", format.format(new Date(lastMessage.getMsgTime())));
                    map.put("from", lastMessage.getFrom());
                    // Kept as a string so isUnreadMessage and the adapter can compare it with "1".
                    map.put("isUnread", lastMessage.isUnread() ? "1" : "0");
                    map.put("content", BaseEaseUI.showHintMsg(this, conversation.getLastMessage())); // 获取最后一条消息
                    member_list.add(map);
                }
            }
            chatMessageAdapter.notifyDataSetChanged();
            // 判断是否有未读消息
            if (!isUnreadMessage()) { // 没有未读消息
                Intent intent = new Intent("ACTION_UNREAD_MESSAGE");
                intent.putExtra("read", 2);
                sendBroadcast(intent);
            }
        }
        if (member_json.toString().contains(",")) {
            // Removes only the last comma in the buffer, the one after the final object.
            member_json.deleteCharAt(member_json.lastIndexOf(","));
        }
        member_json.append("]");
        String m_id = getUserInfo().get("m_id");
        Log.i("RRL", "m_id:" + m_id + ",member_json:" + member_json);
        // A new Msg is made per request and this screen is passed as the callback, so the reply
        // arrives in onHttpSucceed.
        msg = new Msg();
        msg.msgCenter(m_id, member_json.toString(), this);
    }

    /**
     * 请求回调
     *
     * @param response
     * @param responseJson
     */
    @Override
    public void onHttpSucceed(Response response, String responseJson) {
        super.onHttpSucceed(response, responseJson);
        Map<String, String> responseMap = JsonUtils.parseJSONObjectToMap(responseJson);
        String code = responseMap.get("code");
        String message = responseMap.get("message");
        // Only code "200" updates the entries and the list; any other code shows the server
        // message, and the refresh indicator is completed either way.
        if (code.equals("200")) {
            Map<String, String> data = JsonUtils.parseJSONObjectToMap(responseMap.get("data"));
            String system_title = data.get("system_title");
            String system_time = data.get("system_time");
            String order_title = data.get("order_title");
            String order_time = data.get("order_time");
            // 系统消息
            item_tv_date.setText(system_time);
            item_tv_content.setText(system_title);
            // 我的消息
            tv_mine_msg_date.setText(order_time);
            WebUtils.showOrderInfo(tv_mine_msg_content, order_title);
            // 客服消息
            service_account = data.get("service_account"); // 客服帐号
            service_head_pic = data.get("service_head_pic"); // 客服头像
            // 客服信息保存到本地
            BaseEaseUI.saveEMUserInfo(this, service_account, service_head_pic, "在线客服");
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(service_account);

            // Falls back to today's date and a greeting when there is no service conversation or
            // it has no last message yet.
            if (conversation != null && conversation.getLastMessage() != null) {
                EMMessage emMessage = conversation.getLastMessage();
                long service_time = emMessage.getMsgTime();
                tv_online_customer_time.setText(format.format(new Date(service_time)));
                tv_online_customer_content.setText(BaseEaseUI.showHintMsg(this, emMessage));
                tv_message_circle.setVisibility(emMessage.isUnread() ? View.VISIBLE : View.GONE);
            } else {// 当客服消息为空时，默认值
                tv_online_customer_time.setText(format.format(new Date()));
                tv_online_customer_content.setText("您好，很高兴为您服务！");
            }

            // Each member's head_pic and nickname are stored under its easemob_account, and the
            // adapter reads them back by the row's "from" account.
            List<Map<String, String>> list = JsonUtils.parseJSONArrayToMapList(data.get("member_list"));
            for (int i = 0; i < ListUtils.getSize(list); i++) {
                Map<String, String> map = list.get(i);
                String easemob_account = map.get("easemob_account");
                String head_pic = map.get("head_pic");
                String nickname = map.get("nickname");
                BaseEaseUI.saveEMUserInfo(this, easemob_account, head_pic, nickname);
            }

            // 从聊天列表中移除客服和自己的会话
            for (int h = 0; h < ListUtils.getSize(member_list); h++) {
                Map<String, String> map = member_list.get(h);
                String from = map.get("from");
                // Rows from the service account, which has its own fixed entry, and from the
                // user's own account are removed.
                if (from.equals(service_account) || from.equals(getUserInfo().get("easemob_account"))) {
                    // Stepping h back keeps the row that shifts into slot h from being skipped:
                    // for [service, self, x], slot 0 is removed twice and x is kept.
                    member_list.remove(h--);
                }
            }

            chatMessageAdapter.notifyDataSetChanged();
        } else {
            showToast(message);
        }
        ptrsv.onCompletedSucceed();
    }

    @OnClick({R.id.imgv_back, R.id.linlay_system, R.id.linlay_mine_msg, R.id.linlay_online})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back: // 返回键
                finish();
                break;
            case R.id.linlay_system: // 系统消息
                startActivity(SystemMessageAty.class, null);
                break;
            case R.id.linlay_mine_msg: // 我的消息
                startActivity(MineMessageAty.class, null);
                break;
            case R.id.linlay_online: // 在线客服
                Bundle bundle = new Bundle();
                // service_account is null until a successful reply; type 2 is passed only for this
                // chat, not for chats opened from list rows.
                bundle.putString("userId", service_account);
                bundle.putInt("type", 2);
                startActivity(ChatAty.class, bundle);
                break;
        }
    }

    @Override
    public void onRefresh(PtrLayout ptrLayout) {
        requestHttp();
    }

    /**
     * 聊天消息适配器
     */
    private class ChatMessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ListUtils.getSize(member_list);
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
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MessageCenterAty.this).inflate(R.layout.item_message_center_chat, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Map<String, String> map = member_list.get(position);
            String from = map.get("from");
            String isUnread = map.get("isUnread");
            // Profile data is read back from local storage under the row's account and parsed as
            // JSON for avatar and nickname; an account never stored gives the empty default.
            Map<String, String> user = JsonUtils.parseJSONObjectToMap(new DataUtils().getString(MessageCenterAty.this, from, ""));
            viewHolder.linlay_item.setVisibility(View.VISIBLE);
            String avatar = user.get("avatar");
            String time = map.get("time");
            String content = map.get("content");
            String nickname = user.get("nickname");
            Picasso.with(MessageCenterAty.this).load(avatar).transform(new CircleTransform(0)).fit().into(viewHolder.imgv_head);
            // The divider is hidden only on the last row: with three rows, only position 2 has
            // none.
            viewHolder.item_view_line.setVisibility(position == (getCount() - 1) ? View.GONE : View.VISIBLE);
            viewHolder.tv_name.setText(nickname);
            viewHolder.tv_time.setText(time);
            viewHolder.tv_content.setText(content);
            viewHolder.tv_message_circle.setVisibility(isUnread.equals("1") ? View.VISIBLE : View.GONE);
            // 当消息为客服消息时，聊天列表不显示
            viewHolder.linlay_item.setVisibility(from.equals(service_account) ? View.GONE : View.VISIBLE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The list is read by position at tap time rather than through the captured
                    // map, so the chat opened matches the list as it is when tapped.
                    bundle.putString("userId", member_list.get(position).get("from")); // 聊天对象对应的帐号
                    startActivity(ChatAty.class, bundle);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            // 用户头像
            @ViewInject(R.id.imgv_head)
            private ImageView imgv_head;

            // 用户名
            @ViewInject(R.id.tv_name)
            private TextView tv_name;

            // 时间，显示此人最后通信的时间
            @ViewInject(R.id.tv_time)
            private TextView tv_time;

            // 显示内容
            @ViewInject(R.id.tv_content)
            private TextView tv_content;

            // 小红点
            @ViewInject(R.id.tv_message_circle)
            private TextView tv_message_circle;

            // 布局
            @ViewInject(R.id.linlay_item)
            private LinearLayout linlay_item;

            // 分割线
            @ViewInject(R.id.item_view_line)
            private View item_view_line;
        }
    }
}
