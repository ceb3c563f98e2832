package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EaseUI (the Hyphenate chat UI kit): a chat screen built in code over the chat
 * stand-in. It chats with the account in the "userId" argument: lists the conversation (marking it
 * read), sends text, and sends a picture chosen from the gallery through the extend menu.
 */
public class EaseChatFragment extends Fragment {

    private static final int ITEM_PICTURE = 1;
    private static final int REQUEST_PICTURE = 1;

    protected String toChatUsername;
    protected EaseTitleBar titleBar;
    protected EaseChatInputMenu inputMenu;
    /** Rows of its own for the messages it knows; set by a subclass in setUpView. */
    protected EaseCustomChatRowProvider customChatRowProvider;
    private ListView listView;
    private final MessageAdapter adapter = new MessageAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new EaseTitleBar(context);
        root.addView(titleBar);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(context);
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toChatUsername = getArguments().getString("userId");
        setUpView();
    }

    protected void setUpView() {
        titleBar.setText(toChatUsername);
        listView.setAdapter(adapter);
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                send(EMMessage.createTxtSendMessage(content, toChatUsername));
            }
        });
        registerExtendMenuItem();
    }

    protected void registerExtendMenuItem() {
        // Only a gallery picture item is registered here; EaseUI's chat fragment also registers
        // take-picture and location items.
        inputMenu.registerExtendMenuItem("图片", android.R.drawable.ic_menu_gallery, ITEM_PICTURE,
                new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
                    @Override
                    public void onClick(int itemId, View view) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICTURE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Cursor cursor = getActivity().getContentResolver().query(data.getData(),
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sendImageMessage(cursor.getString(0));
                }
                cursor.close();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    protected void sendImageMessage(String imagePath) {
        send(EMMessage.createImageSendMessage(imagePath, toChatUsername));
    }

    private void send(EMMessage message) {
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    /** Shows the conversation as it is now and marks it read. */
    private void refresh() {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        adapter.messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
        adapter.notifyDataSetChanged();
    }

    /** One row per message: sent ones on the right, received ones on the left. */
    private class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<>();

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = messages.get(position);
            // Only getCustomChatRow is asked, on every call, and convertView is never reused;
            // EaseUI's message adapter also uses the provider's row type count and row types to
            // pick and recycle row views.
            EaseChatRow custom = customChatRowProvider == null ? null : customChatRowProvider.getCustomChatRow(message, position, this);
            if (custom != null) {
                return custom;
            }
            Context context = parent.getContext();
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            row.setPadding(pad, pad, pad, pad);
            if (message.getType() == EMMessage.Type.IMAGE) {
                String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 400);
                ImageView image = new ImageView(context);
                image.setImageBitmap(BitmapFactory.decodeFile(path, options));
                row.addView(image);
            } else {
                TextView text = new TextView(context);
                text.setText(((EMTextMessageBody) message.getBody()).getMessage());
                text.setBackgroundColor(message.direct() == EMMessage.Direct.SEND ? 0xFFD8F5C8 : 0xFFF0F0F0);
                text.setPadding(pad, pad, pad, pad);
                row.addView(text);
            }
            return row;
        }
    }
}
