/*
 * Loads an image URL into an ImageView with Glide, using the failure drawable resource when the
 * URL is null or empty or the load fails. Escaped slashes and double quotes are stripped first.
 * URLs containing "gift" load as animated GIFs with source data cached on disk, and all others
 * load normally.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageLoader {

    public static void show(Context context, String url, ImageView imageView, int failure){
        // 去掉转义的斜杠和引号
        if(url != null && url.contains("\\/")){
            url = url.replace("\\/","/");
        }
        if(url != null && url.contains("\"")){
            url = url.replace("\"","");

        }
        if(url==null){
            Glide.with(context).load(failure).into(imageView);

        }else if (url.length()==0){
            Glide.with(context).load(failure).into(imageView);
        }else {
            //如果是gif类型的图片
            if( url.contains("gift")){
                Glide.with(context).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(failure)
                        .into(imageView);

            }else {
                //如果是其他格式的图片
                Glide.with(context).load(url)
                        .error(failure)
                        .into(imageView);
            }


        }
    }
}
