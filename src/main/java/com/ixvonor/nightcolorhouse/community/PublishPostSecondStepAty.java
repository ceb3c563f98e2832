/*
 * Runs the second step of publishing: it shows the type chosen in the first step, collects a title
 * and content, and attaches either images or one video. Images arrive through the CropHandler
 * callbacks into addImage, which grows list, and ImageAdapter shows list as a grid ending in an
 * "add" cell. A picked video arrives in onActivityResult and replaces the grid with a preview
 * frame. Publishing with a video first uploads it with Comment.uploadPic, and onHttpSucceed then
 * calls Post.addPost with the returned path and id. Without a video, addPost is called at once
 * with list. A successful addPost closes both this screen and the first step.
 */
package com.ixvonor.nightcolorhouse.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.ActivityManager;
import com.android.app.LoadingMode;
import com.android.io.FileUtils;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Comment;
import com.ixvonor.nightcolorhouse.http.Post;
import com.ixvonor.nightcolorhouse.permission.PermissionsManager;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.crop.BitmapUtil;
import com.ixvonor.nightcolorhouse.utils.crop.CropHandler;
import com.ixvonor.nightcolorhouse.utils.crop.CropHelper;
import com.ixvonor.nightcolorhouse.utils.crop.CropParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishPostSecondStepAty extends BaseAty implements CropHandler {
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    // 左侧 iv
    @ViewInject(R.id.iv_left)
    private ImageView iv_left;

    // 左侧 item
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_hint)
    private TextView tv_hint;

    // 标题
    @ViewInject(R.id.etxt_title)
    private TextView etxt_title;
    // 发表内容
    @ViewInject(R.id.etxt_content)
    private TextView etxt_content;
    // 添加图片
    @ViewInject(R.id.gv_pic)
    private GridView gv_pic;
    // video
    @ViewInject(R.id.iv_video)
    private ImageView iv_video;

    /**
     * Bound to gv_pic and refreshed after each change to list.
     */
    private ImageAdapter imageAdapter;

    // type
    private String type_id;
    /**
     * Title and content are kept in fields because the video path calls addPost later, from
     * onHttpSucceed, after the upload reply.
     */
    private String title;
    private String content;
    /**
     * Each entry has "img" (a uri string, or "add" for the placeholder) and "path" (a local file
     * path, or "add"). The remove icon is hidden on the placeholder, so the placeholder stays
     * last. The list, placeholder included, is what the no-video publish sends.
     */
    private List<Map<String, String>> list;
    // 上传的
    private File video;
    /**
     * Holds a frame taken from the picked video, written to a file when the video is chosen.
     */
    private File video_logo;

    private Post post;
    private Comment comment;
    /**
     * Shared with the picker dialog and with CropHelper through getCropParams. Its uri names the
     * cached crop file that is cleared after each image.
     */
    private CropParams cropParams;
    private FileUtils fileUtils;


    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_publish_post_second_step;
    }

    @Override
    protected void initialize() {
        hideTitleBar();
        // 沉浸式状态栏
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        // 状态栏字体颜色
        StatusBarUtils.setStatusBarFontColor(this, true);

        post = new Post();
        comment = new Comment();

        // These extras are the Bundle keys set by the first step's next button.
        type_id = getIntent().getStringExtra("type_id");
        String pic = getIntent().getStringExtra("pic");
        String name = getIntent().getStringExtra("name");
        String description = getIntent().getStringExtra("description");
        Picasso.with(this).load(pic).error(R.drawable.ic_default).into(iv_left);
        tv_name.setText(name);
        tv_hint.setText(description);
        Log.i("RRL", getClass().getSimpleName() + " initialize type_id:" + type_id);

        cropParams = new CropParams(this);
        fileUtils = new FileUtils();

        // Seeds the grid with just the "add" placeholder, so an empty post still shows the add
        // button.
        list = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("img", "add");
        map.put("path", "add");
        list.add(map);
        imageAdapter = new ImageAdapter();
        gv_pic.setAdapter(imageAdapter);
    }

    @OnClick({R.id.imgv_back, R.id.tv_publish})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_publish:
                title = etxt_title.getText().toString();
                // The title is checked before the content, and both are checked before the loading
                // dialog opens, so an empty field shows only a toast.
                if (title.length() == 0) {
                    showToast("标题为空！");
                    return;
                }

                content = etxt_content.getText().toString();
                if (content.length() == 0) {
                    showToast("发布内容为空！");
                    return;
                }

                showLoadingDialog(LoadingMode.DIALOG);
                // With a video, the flow stops here and resumes in onHttpSucceed under the
                // "uploadPic" branch; the image list is not sent on that path.
                if (video != null) {
                    comment.uploadPic(video, PublishPostSecondStepAty.this);
                    return;
                }

                // Empty strings stand in for the video path and id when there is no video.
                post.addPost(getUserInfo().get("m_id"), type_id, title, content, list, "", "", PublishPostSecondStepAty.this);

                break;
        }
    }


    @Override
    public void onHttpSucceed(Response response, String json) {
        super.onHttpSucceed(response, json);

        String realUrl = response.request().urlString();
        Map<String, String> map = JsonUtils.parseJSONObjectToMap(json);
        String code = map.get("code");
        String msg = map.get("message");

        if (code.equals("200")) {
            if (realUrl.contains("addPost")) {
                showToast(msg);
                // Removes the first-step activity too, so closing this screen does not land back
                // on the type picker.
                ActivityManager.getInstance().removeActivity(PublishPostFirstStepAty.class);
                finish();
            } else if (realUrl.contains("uploadPic")) {
                // Only the first element of the returned data array is read for the uploaded
                // file's id and path.
                Map<String, String> itemMap = JsonUtils.parseJSONArrayToMapList(map.get("data")).get(0);
                String picture_id = itemMap.get("picture_id");
                String picture_path = itemMap.get("picture_path");
                // Passes null for the image list along with the uploaded path and id. Its reply
                // comes back through this same handler under the "addPost" branch.
                post.addPost(getUserInfo().get("m_id"), type_id, title, content, null, picture_path, picture_id, PublishPostSecondStepAty.this);
            }
        } else {
            showToast(msg);
        }
    }

    /**
     * Draws one cell per list entry: the placeholder gets the add image and opens the picker, and
     * a real image gets a remove button.
     */
    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(list);
        }

        @Override
        public Map<String, String> getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(PublishPostSecondStepAty.this).inflate(R.layout.item_publish_post_second, parent, false);
                ViewUtils.inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = list.get(position);
            Log.i("RRL", "item:" + getItem(position).get("img"));
            // The remove icon is hidden on the placeholder so it can never be deleted.
            viewHolder.iv_reduce.setVisibility(map.get("img").equals("add") ? View.GONE : View.VISIBLE);
            if (map.get("img").equals("add")) {
                // 添加
                Picasso.with(PublishPostSecondStepAty.this).load(R.drawable.ic_fatie_tianjia).into(viewHolder.iv_add);
                // Opens the picker dialog with cropParams; the chosen image returns through
                // onPhotoCropped or onCompressed.
                viewHolder.iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.showPublishPostDialog(PublishPostSecondStepAty.this, cropParams);
                    }
                });
            } else {
                // An entry whose img is empty returns the recycled view without loading an image
                // or binding the remove listener.
                if (map.get("img").equals("")) {
                    return convertView;
                }
                // 图片
                Picasso.with(PublishPostSecondStepAty.this).load(map.get("img")).into(viewHolder.iv_add);
                viewHolder.iv_reduce.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes by the position captured when the cell was bound.
                        // notifyDataSetChanged then rebinds every cell, so the listeners get fresh
                        // positions.
                        list.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            @ViewInject(R.id.iv_add)
            private ImageView iv_add;

            @ViewInject(R.id.iv_reduce)
            private ImageView iv_reduce;
        }
    }

    /**
     * Decodes the uri to a bitmap and writes it to a file, then turns the placeholder into a real
     * entry and appends a new placeholder. Example: [add] becomes [{img: uri1, path: /file1},
     * add].
     */
    public void addImage(Uri uri) {
        // TODO: gif 从新处理
        if (uri.getPath().contains(".gif")) {
        }
        FileUtils fileUtils = new FileUtils();
        File file = fileUtils.bitmapToFile(BitmapUtil.decodeUriAsBitmap(this, uri));
        String filePath = file.getAbsolutePath();
        Log.i("RRL", "addImage:" + filePath);
        // Every entry whose img is "add" is overwritten, and since only the trailing placeholder
        // has that value, only that entry changes.
        for (int i = 0; i < ListUtils.getSize(list); i++) {
            if (list.get(i).get("img").equals("add")) {
                list.get(i).put("img", uri.toString());
                list.get(i).put("path", filePath);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("img", "add");
        map.put("path", "add");
        list.add(map);
        Log.i("RRL", "list:" + list.toString());
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * @param uri uri
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        Log.i("RRL", "onPhotoCropped:" + uri.toString());
        addImage(uri);
        // The cached crop file is deleted after the image has already been copied to its own file
        // by addImage.
        if (getCropParams() != null) {
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }
    }

    /**
     * compressed
     *
     * @param uri uri
     */
    @Override
    public void onCompressed(Uri uri) {
        Log.i("RRL", "onCompressed:" + uri.toString());
        addImage(uri);
        if (getCropParams() != null) {
            CropHelper.clearCachedCropFile(getCropParams().uri);
        }
    }

    /**
     * cancel
     */
    @Override
    public void onCancel() {
        Log.i("RRL", "onCancel");
    }

    /**
     * @param message failed
     */
    @Override
    public void onFailed(String message) {
        Log.i("RRL", "onFailed:" + message);
    }

    /**
     * Intents launched by CropHelper start for a result, so their answers come back through
     * onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return cropParams;
    }

    /**
     * 回调方法
     *
     * @param requestCode int
     * @param resultCode  int
     * @param intent      intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to CropHelper first, and the video case is checked separately
        // afterwards on the same result.
        CropHelper.handleResult(this, requestCode, resultCode, intent);
        // 选择视频
        if (requestCode == 222 && resultCode == RESULT_OK) {
            String videoPath = intent.getStringExtra("path");
            video = new File(videoPath);
            gv_pic.setVisibility(View.GONE);
            iv_video.setVisibility(View.VISIBLE);
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            media.setDataSource(videoPath);
            Bitmap bitmap = media.getFrameAtTime();//获取一帧图片
            iv_video.setImageBitmap(bitmap);
            video_logo = fileUtils.bitmapToFile(bitmap);
        }
    }

    /**
     * @param requestCode int
     * @param permissions string[]
     * @param grantResults int[]
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission results to PermissionsManager, which reports back through
        // onPermissionsSuccess.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the crop cache directory when the screen is destroyed.
        CropHelper.clearCacheDir();
    }

    @Override
    public void onPermissionsSuccess(int code, String[] permissions, int[] grantResults) {
        super.onPermissionsSuccess(code, permissions, grantResults);
        // Once permissions are granted, the picker dialog is reopened so the user does not have to
        // tap add again.
        DialogUtils.showPublishPostDialog(PublishPostSecondStepAty.this, cropParams);
    }
}
