package com.ixvonor.nightcolorhouse.ease;

/**
 * Customer-service chat; given a product (extras title, desc, price, img_url, item_url) it opens
 * by sending its link.
 */
public class HelpAty extends ChatAty {

    @Override
    protected boolean isTrack() {
        // Any item_url extra, even an empty one, opens the chat with the product link.
        return getIntent().getStringExtra("item_url") != null;
    }
}
