/*
 * Client calls for the post and social side of the server API. They cover post types and following
 * them, publishing posts with pictures or video, location-based feeds, comments, replies, likes,
 * gold and gifts, and member views. Each method builds one RequestParameter from its arguments and
 * posts it through the HttpUtils singleton to the base address plus module and the method name.
 * Text fields go as strings, while addPost and uploadVideo also attach File values. The class
 * keeps no state except module, and results reach the caller only through the OnHttpListener.
 */
package com.ixvonor.nightcolorhouse.http;

import android.util.Log;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;
import com.android.utils.ListUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class Post {
    /**
     * Evaluates to "Post", so requests go to paths like Api/Post/addPost; renaming the class moves
     * every endpoint.
     */
    public String module = getClass().getSimpleName();

    public void typeList(String m_id, OnHttpListener onHttpListener) {
        String mApiName = "typeList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * addAttention and cancelAttention send identical m_id and type_id fields. Only the method
     * name in the path decides whether the follow is added or removed.
     */
    public void addAttention(String m_id, String type_id, OnHttpListener onHttpListener) {
        String mApiName = "addAttention";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("type_id",type_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    public void cancelAttention(String m_id, String type_id, OnHttpListener onHttpListener) {
        String mApiName = "cancelAttention";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("type_id",type_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Builds one request that mixes text fields with picture files. video and video_logo are sent
     * as strings, unlike uploadVideo, which attaches a File.
     */
    public void addPost(String m_id, String type_id, String title, String content, List<Map<String,String>> list, String video, String video_logo, OnHttpListener onHttpListener) {
        String mApiName = "addPost";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("type_id",type_id);
        parameter.addParameter("title",title);
        parameter.addParameter("content",content);
        // Walks list up to the size that ListUtils.getSize reports, and each entry is read through
        // its path key. The index i is kept even when an entry is skipped. For example, paths [a,
        // add, b] produce the fields pic[0] and pic[2], with no pic[1].
        for(int i=0;i<ListUtils.getSize(list);i++){
            Map<String, String> map = list.get(i);
            String picc = map.get("path");
            // Logs each path under the tag RRL before the filter runs, so placeholder entries also
            // appear in the log.
            Log.i("RRL", getClass().getSimpleName() + " addPost pic:" + picc);
            // "add" marks the placeholder entry, not a real picture
            if (!picc.equals("add")) {
                // Reads path again from the map and wraps it in a File, so the picture is added as
                // a File value rather than as text.
                parameter.addParameter("pic[" + i + "]", new File(map.get("path")));
            }
        }
        parameter.addParameter("video",video);
        parameter.addParameter("video_logo",video_logo);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Sends lat, lng and the page p as plain strings with select_type; no coordinate is parsed or
     * checked on the client.
     */
    public void Index(String m_id, String select_type, String p, String lat, String lng, OnHttpListener onHttpListener) {
        String mApiName = "Index";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("select_type",select_type);
        parameter.addParameter("p",p);
        parameter.addParameter("lat",lat);
        parameter.addParameter("lng",lng);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Carries the same fields as Index plus type_id, added in this order: m_id, type_id, p, lat,
     * lng, select_type.
     */
    public void selectTypePost(String m_id, String type_id, String p, String lat, String lng, String select_type, OnHttpListener onHttpListener) {
        String mApiName = "selectTypePost";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("type_id",type_id);
        parameter.addParameter("p",p);
        parameter.addParameter("lat",lat);
        parameter.addParameter("lng",lng);
        parameter.addParameter("select_type",select_type);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    public void postInfo(String m_id, String post_id, OnHttpListener onHttpListener) {
        String mApiName = "postInfo";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("post_id",post_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * Adds sex after lat and lng, although sex comes before them in the signature. Field names
     * carry the meaning, so callers must still pass arguments in signature order.
     */
    public void selectAround(String m_id, String p, String sex, String lat, String lng, OnHttpListener onHttpListener) {
        String mApiName = "selectAround";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("p",p);
        parameter.addParameter("lat",lat);
        parameter.addParameter("lng",lng);
        parameter.addParameter("sex",sex);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * gold is sent as a string, so no amount check happens on the client.
     */
    public void sendGold(String m_id, String gold, String post_id, OnHttpListener onHttpListener) {
        String mApiName = "sendGold";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("gold",gold);
        parameter.addParameter("post_id",post_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void addComment(String m_id, String post_id, String comment, OnHttpListener onHttpListener) {
        String mApiName = "addComment";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("post_id",post_id);
        parameter.addParameter("comment",comment);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * A reply targets comment_id, whereas addComment targets post_id; both include the sender's
     * m_id.
     */
    public void addReply(String m_id, String reply_content, String comment_id, OnHttpListener onHttpListener) {
        String mApiName = "addReply";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("reply_content",reply_content);
        parameter.addParameter("comment_id",comment_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Sends no m_id, only post_id and the page p.
     */
    public void giftRank(String post_id, String p, OnHttpListener onHttpListener) {
        String mApiName = "giftRank";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("post_id",post_id);
        parameter.addParameter("p",p);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * likeComment and disLikeComment differ only in their path segment, and both send comment_id
     * and then m_id.
     */
    public void likeComment(String comment_id, String m_id, OnHttpListener onHttpListener) {
        String mApiName = "likeComment";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("comment_id",comment_id);
        parameter.addParameter("m_id",m_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void disLikeComment(String comment_id, String m_id, OnHttpListener onHttpListener) {
        String mApiName = "disLikeComment";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("comment_id",comment_id);
        parameter.addParameter("m_id",m_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    public void sendGift(String m_id, String to_mid, String gift_id, OnHttpListener onHttpListener) {
        String mApiName = "sendGift";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("to_mid",to_mid);
        parameter.addParameter("gift_id",gift_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * The only method here that passes null instead of a RequestParameter, so it adds no fields of
     * its own.
     */
    public void giftList(OnHttpListener onHttpListener) {
        String mApiName = "giftList";
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, null, onHttpListener);
    }

    public void commentList(String m_id, String p, String post_id, OnHttpListener onHttpListener) {
        String mApiName = "commentList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("p",p);
        parameter.addParameter("post_id",post_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);

    }

    /**
     * Pages through one comment with p, keyed by comment_id alone and without an m_id.
     */
    public void commentInfo(String comment_id, String p, OnHttpListener onHttpListener) {
        String mApiName = "commentInfo";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("comment_id",comment_id);
        parameter.addParameter("p",p);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * Pages another member's posts by to_mid only; viewMember below sends both the caller's m_id
     * and to_mid.
     */
    public void memberPostList(String to_mid, String p, OnHttpListener onHttpListener) {
        String mApiName = "memberPostList";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("to_mid",to_mid);
        parameter.addParameter("p",p);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void viewMember(String m_id, String to_mid, OnHttpListener onHttpListener) {
        String mApiName = "viewMember";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        parameter.addParameter("to_mid",to_mid);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    public void uploadVideo(File video, OnHttpListener onHttpListener) {
        String mApiName = "uploadVideo";
        RequestParameter parameter = new RequestParameter();
        // Attaches the single File under the array-style key video[0], the same indexed naming
        // that addPost uses for pic[i].
        parameter.addParameter("video[0]",video);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }

    /**
     * Sends m_id as its only field.
     */
    public void reportMember(String m_id, OnHttpListener onHttpListener) {
        String mApiName = "reportMember";
        RequestParameter parameter = new RequestParameter();
        parameter.addParameter("m_id",m_id);
        HttpUtils.getInstance().post("http://www.shop.example/index.php/Api/"+module + "/" + mApiName, parameter, onHttpListener);
    }
}
