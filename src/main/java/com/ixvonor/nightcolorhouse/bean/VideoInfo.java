package com.ixvonor.nightcolorhouse.bean;

import android.graphics.Bitmap;

/**
 * A video on the device: display name, file path and thumbnail.
 */
public class VideoInfo {
    /**
     * Name and path as read from the media store.
     */
    private String name;
    private String path;
    /**
     * May be null when no thumbnail is available.
     */
    private Bitmap bitmap;

    public VideoInfo(String name, String path, Bitmap bitmap) {
        this.name = name;
        this.path = path;
        this.bitmap = bitmap;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
