package com.hyphenate.easeui.domain;

import java.util.List;

/**
 * Stand-in for EaseUI (the Hyphenate chat UI kit): a group of stickers with its tab icon.
 */
public class EaseEmojiconGroupEntity {

    /**
     * Only stored: this stub has no getters, unlike EaseUI's class.
     */
    private List<EaseEmojicon> emojiconList;
    private int icon;
    private EaseEmojicon.Type type;

    public void setEmojiconList(List<EaseEmojicon> emojiconList) {
        this.emojiconList = emojiconList;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setType(EaseEmojicon.Type type) {
        this.type = type;
    }
}
