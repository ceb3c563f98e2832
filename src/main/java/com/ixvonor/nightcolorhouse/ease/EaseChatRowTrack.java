/*
 * Builds a product card inside a chat row entirely in code. It takes the "track" object from the
 * message's "msgtype" attribute, then lays out an image and three text lines in a horizontal card
 * on the sender's side. A missing or unreadable attribute becomes an empty JSON object, so every
 * field shows as empty text and the image loader gets an empty URL. A click handler is added only
 * when item_url is non-empty.
 */
package com.ixvonor.nightcolorhouse.ease;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.exceptions.HyphenateException;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;

import org.json.JSONObject;

/**
 * Chat row of a product link: picture, name, description and price from the attribute
 * "msgtype" = {"track":{title, desc, price, img_url, item_url}}; a tap opens item_url.
 */
public class EaseChatRowTrack extends EaseChatRow {

    public EaseChatRowTrack(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        JSONObject track;
        try {
            track = message.getJSONObjectAttribute("msgtype").optJSONObject("track");
        } catch (HyphenateException e) {
            track = null;
        }
        if (track == null) {
            track = new JSONObject();
        }
        // 8 dp in pixels. The image is 8 pads square and the text column 24 pads wide, so at
        // density 2 the pad is 16 px, the image 128 px and the column 384 px.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        // Sent messages sit at the end side and received ones at the start side.
        setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
        setPadding(pad, pad, pad, pad);
        LinearLayout card = new LinearLayout(context);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        card.addView(image, new LayoutParams(pad * 8, pad * 8));
        ImageLoader.show(context, track.optString("img_url"), image, R.drawable.ic_default);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        for (String key : new String[]{"title", "desc", "price"}) {
            TextView text = new TextView(context);
            text.setText(track.optString(key));
            // Caps each of the title, description and price at two lines.
            text.setMaxLines(2);
            if (key.equals("price")) {
                text.setTextColor(Color.parseColor("#F0189D"));
            }
            texts.addView(text);
        }
        card.addView(texts, new LayoutParams(pad * 24, LayoutParams.WRAP_CONTENT));
        addView(card);
        final String url = track.optString("item_url");
        // optString returns "" for a missing key, so only a card with a link responds to taps.
        if (url.length() > 0) {
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            });
        }
    }
}
