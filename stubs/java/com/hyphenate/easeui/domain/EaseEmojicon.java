package com.hyphenate.easeui.domain;

/**
 * Stand-in for EaseUI (the Hyphenate chat UI kit): one sticker of an emoji group.
 */
public class EaseEmojicon {

    public enum Type { BIG_EXPRESSION }

    /**
     * Only stored: this stub has no getters, unlike EaseUI's class.
     */
    private int icon, bigIcon;
    private String emojiText, name, identityCode;
    private Type type;

    public EaseEmojicon(int icon, String emojiText, Type type) {
        this.icon = icon;
        this.emojiText = emojiText;
        this.type = type;
    }

    public void setBigIcon(int bigIcon) {
        this.bigIcon = bigIcon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }
}
