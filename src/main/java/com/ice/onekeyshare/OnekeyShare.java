package com.ice.onekeyshare;

import android.content.Context;

/**
 * Collects what to share and to which platform, then opens the share GUI ({@link OnekeyShareThemeImpl}).
 */
public class OnekeyShare {

    /**
     * One theme per instance, and every setter writes straight into it, so set everything before
     * show.
     */
    private final OnekeyShareThemeImpl impl = new OnekeyShareThemeImpl();

    /**
     * A ShareSDK platform name. Left null, show lets the user pick one on the platform page.
     */
    public void setPlatform(String platform) {
        impl.platform = platform;
    }

    public void setTitle(String title) {
        impl.params.put("title", title);
    }

    public void setText(String text) {
        impl.params.put("text", text);
    }

    public void setUrl(String url) {
        impl.params.put("url", url);
    }

    public void setTitleUrl(String titleUrl) {
        impl.params.put("titleUrl", titleUrl);
    }

    /** A network image. */
    public void setImageUrl(String imageUrl) {
        impl.params.put("imageUrl", imageUrl);
    }

    /** A local image file. */
    public void setImagePath(String imagePath) {
        impl.params.put("imagePath", imagePath);
    }

    /** Authorises through the platform's web page instead of its client app. */
    public void disableSSOWhenAuthorize() {
        impl.disableSSO = true;
    }

    /** true: shares at once, without the editor. */
    public void setSilent(boolean silent) {
        impl.silent = silent;
    }

    /**
     * Calling show again reuses the same params and settings.
     */
    public void show(Context context) {
        impl.show(context);
    }
}
