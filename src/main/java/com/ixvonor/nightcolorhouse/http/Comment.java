/*
 * Handles comment endpoints: listing a product's comments, uploading a picture file, and adding
 * comments to an order. Each method fills a new RequestParameter, with a File in the upload case,
 * and posts it to the module path plus the action name. The listener gets each result, and the
 * methods share only the module name.
 */
package com.ixvonor.nightcolorhouse.http;

import com.android.net.HttpUtils;
import com.android.net.OnHttpListener;
import com.android.net.RequestParameter;

import java.io.File;

//评论
public class Comment {
    public String module;

    public Comment() {
        // Resolves to "Comment", so uploadPic posts to a path ending in Comment/uploadPic.
        module = getClass().getSimpleName();
    }

    /**
     * 商品评论列表
     */
    public void commentList(String goods_id, String p, String type, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("goods_id", goods_id);
        param.addParameter("p", p);
        param.addParameter("type", type);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/commentList", param, listener);
    }

    /**
     * 上传评论图片
     */
    public void uploadPic(File com_picture, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        // The File goes under the indexed key com_picture[0], so each call carries exactly one
        // picture; the key text is what the server reads.
        param.addParameter("com_picture[0]", com_picture);
        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/uploadPic", param, listener);
    }

    /**
     * 添加评论
     */
    public void addComment(String order_id, String comment_json, OnHttpListener listener) {
        RequestParameter param = new RequestParameter();
        param.addParameter("order_id", order_id);
        // comment_json is sent as a ready-made string; this method neither builds nor checks the
        // JSON.
        param.addParameter("comment_json", comment_json);

        HttpUtils.getInstance().post("http://www.api-host.example/index.php/Api/" + module + "/addComment", param, listener);
    }
}
