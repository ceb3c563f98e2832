/*
 * Glide loader for server image urls. It first strips escaped slashes and quotes, then loads the
 * fallback drawable, a gif with source disk caching, or a normal image with the fallback on error.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Loads a server image into a view; a null or empty url shows the fallback.
 */
public class ImageLoader {

    public static void show(Context context, String url, ImageView imageView, int failure) {
        // 去掉转义的斜杠和引号
        if (url != null) {
            url = url.replace("\\/", "/").replace("\"", "");
        }
        if (url == null || url.length() == 0) {
            Glide.with(context).load(failure).into(imageView);
        } else if (url.toLowerCase().endsWith(".gif")) {
            Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).error(failure).into(imageView);
        } else {
            Glide.with(context).load(url).error(failure).into(imageView);
        }
    }
}
