package com.hyphenate.chat;

/**
 * Stand-in for the Hyphenate chat SDK: the local image file of a {@link EMMessage.Type#IMAGE}
 * message.
 */
public class EMImageMessageBody extends EMMessageBody {

    private final String localUrl;

    /**
     * Takes a path string here, while the SDK's constructor takes a File.
     */
    public EMImageMessageBody(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }
}
