package com.ixvonor.nightcolorhouse.utils;

/**
 * Holds whether the user has unread chat messages, shared by the tab badges.
 */
public class MessageUtils {
    private static MessageUtils instance;
    private boolean haveUnread;

    /**
     * Only getInstance is synchronized; the flag is read and written without locking.
     */
    public static synchronized MessageUtils getInstance() {
        if (instance == null) {
            instance = new MessageUtils();
        }
        return instance;
    }

    public boolean isHaveUnread() {
        return haveUnread;
    }

    public void setHaveUnread(boolean haveUnread) {
        this.haveUnread = haveUnread;
    }
}
