package com.ixvonor.nightcolorhouse.utils;

import android.text.Html;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows server HTML: goods details in a WebView, order messages in a TextView.
 */
public class WebUtils {

    public static void loadWebData(WebView webView, String html) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>img{max-width:100%;height:auto}body{margin:0}</style></head><body>"
                + (html == null ? "" : html) + "</body></html>";
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    public static void showOrderInfo(TextView textView, String info) {
        textView.setText(info == null ? "" : Html.fromHtml(info));
    }
}
