/*
 * Lets the user rate and review each goods item of one order, attach up to four photos per item,
 * and submit all reviews in one request. initialize parses the "goods" JSON from the intent into
 * infoList and seeds review fields, with a parallel photoList per item. EvaluateAdapter writes
 * rating and text edits straight back into each item's map. PhotoAdapter shows the photos plus an
 * add slot that records index and opens the photo dialog. Crop or compress callbacks upload the
 * image, and onHttpSucceed appends it to that item and rebuilds its com_picture; confirm submits
 * infoList and closes on success.
 */
package com.ixvonor.nightcolorhouse.mine.order;

import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.annotation.ViewUtils;
import com.android.app.LoadingMode;
import com.android.io.FileUtils;
import com.android.net.JsonUtils;
import com.android.utils.ListUtils;
import com.android.widget.MeasureGridView;
import com.android.widget.listview.LinearListView;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.http.Comment;
import com.ixvonor.nightcolorhouse.permission.PermissionsManager;
import com.ixvonor.nightcolorhouse.utils.AndroidBug5497Workaround;
import com.ixvonor.nightcolorhouse.utils.DialogUtils;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.utils.crop.BitmapUtil;
import com.ixvonor.nightcolorhouse.utils.crop.CropHandler;
import com.ixvonor.nightcolorhouse.utils.crop.CropHelper;
import com.ixvonor.nightcolorhouse.utils.crop.CropParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EvaluateAty extends BaseAty implements CropHandler {

    @ViewInject(R.id.llv_evaluate)
    private LinearListView llv_evaluate;

    private EvaluateAdapter evaluateAdapter;

    /**
     * One map per goods item, serialized as-is on submit; initialize adds the com_score,
     * com_content and com_picture keys to each.
     */
    private List<Map<String, String>> infoList = new ArrayList<>();
    /**
     * Parallel to infoList by position; each inner list holds the maps returned by the upload,
     * read for picture_id and picture_path.
     */
    private List<List<Map<String, String>>> photoList = new ArrayList<>();

    private String order_id;

    private Comment comment;


    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_evaluate;
    }

    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;

    @Override
    protected void initialize() {
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);
        AndroidBug5497Workaround.assistActivity(this);
        comment = new Comment();

        order_id = getIntent().getStringExtra("order_id");
        infoList.addAll(JsonUtils.parseJSONArrayToMapList(getIntent().getStringExtra("goods")));
        // Both lists are filled in the same loop so they stay the same length, which
        // getComPicture, onHttpSucceed and PhotoAdapter rely on when indexing by item position.
        // Seeding com_content with "" also keeps isAllContent from reading null.
        for (int i = 0; i < ListUtils.getSize(infoList); i++) {
            infoList.get(i).put("com_score", String.valueOf(5));
            infoList.get(i).put("com_content", "");
            infoList.get(i).put("com_picture", "");
            photoList.add(new ArrayList<Map<String, String>>());
        }

        evaluateAdapter = new EvaluateAdapter();
        llv_evaluate.setAdapter(evaluateAdapter);

        // The same instance is passed to the take-photo dialog and returned from getCropParams for
        // the crop callbacks.
        cropParams = new CropParams(this);

    }

    @OnClick({R.id.imgv_back, R.id.tv_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgv_back:
                finish();
                break;
            case R.id.tv_confirm:
                if (isAllContent()) {
                    showLoadingDialog(LoadingMode.DIALOG);
                    // The whole infoList, including the rating, text and comma-joined picture ids,
                    // goes up as JSON; the reply is routed by URL in onHttpSucceed.
                    comment.addComment(order_id, JsonUtils.parseMapListToJson(infoList), this);
                } else {
                    showToast("请输入所有评价内容");
                }
                break;
        }
    }

    /**
     * Returns false at the first item whose com_content is empty, so one blank review blocks
     * submit; an empty goods list yields true.
     */
    private boolean isAllContent() {
        for (int i = 0; i < ListUtils.getSize(infoList); i++) {
            if (infoList.get(i).get("com_content").length() <= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * 剪切完成返回的数据
     *
     * @param uri 剪切后的图片
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        Log.i("RRL", "onPhotoCropped:" + uri.toString());
        addImage(uri);

        // Runs after addImage has already written its own file from the uri.
        if (getCropParams() != null)
            //自己定义的缓存文件目录，不要要忘记及时释放。
            CropHelper.clearCachedCropFile(getCropParams().uri);
    }


    /**
     * Turns the picked image into a file and uploads it under a loading dialog; the result arrives
     * in onHttpSucceed and is attached to the item at index.
     */
    private void addImage(Uri uri) {
        if (uri.getPath().contains(".gif")) {

        }
        File com_picture = new FileUtils().bitmapToFile(BitmapUtil.decodeUriAsBitmap(this, uri));

        com_picture = new FileUtils().bitmapToFile(BitmapUtil.decodeUriAsBitmap(this, uri));
        showLoadingDialog(LoadingMode.DIALOG);
        comment.uploadPic(com_picture, this);

    }

    /**
     * Both requests of this screen land here and are told apart by request URL; any code other
     * than "200" only shows the server message.
     */
    @Override
    public void onHttpSucceed(Response response, String result) {
        super.onHttpSucceed(response, result);
        String url = response.request().urlString();
        Map<String, String> json = JsonUtils.parseJSONObjectToMap(result);
        String code = json.get("code");
        String message = json.get("message");

        if (code.equals("200")) {
            if (url.contains("Comment/uploadPic")) {
                // Only the first element of the returned data array is kept; it is appended to the
                // item whose add slot set index, and that item's picture id string is rebuilt.
                Map<String, String> data = JsonUtils.parseJSONArrayToMapList(json.get("data")).get(0);
                photoList.get(index).add(data);
                infoList.get(index).put("com_picture", getComPicture(index));
                evaluateAdapter.notifyDataSetChanged();
            } else if (url.contains("Comment/addComment")) {
                showToast(message);
                finish();
            }
        } else {
            showToast(message);
        }
    }

    /**
     * Joins picture_id values in photo order with commas: ids 12 and 15 give "12,15", a single id
     * gives "12", and no photos give "".
     */
    private String getComPicture(int position) {
        String pic = "";
        for (int i = 0; i < ListUtils.getSize(photoList.get(position)); i++) {
            if (pic.length() == 0) {
                pic = photoList.get(position).get(i).get("picture_id");
            } else {
                pic += "," + photoList.get(position).get(i).get("picture_id");
            }
        }
        Log.e("aaa", "pic = " + pic);
        return pic;
    }

    @Override
    public void onPermissionsSuccess(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionsSuccess(requestCode, permissions, grantResults);
        // Passes the grant result on so PermissionsManager can notify whatever requested it.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private CropParams cropParams;

    /**
     * 压缩完成的uri
     *
     * @param uri 压缩后的图片
     */
    @Override
    public void onCompressed(Uri uri) {
        Log.i("RRL", "onCompressed:" + uri.toString());
        addImage(uri);
        if (getCropParams() != null)
            //自己定义的缓存文件目录，不要要忘记及时释放。
            CropHelper.clearCachedCropFile(getCropParams().uri);
    }

    @Override
    public void onCancel() {
        Log.i("RRL", "onCancel");
    }

    @Override
    public void onFailed(String message) {
        Log.i("RRL", "onFailed:" + message);

    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return cropParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing this as the handler lets crop results reach onPhotoCropped, onCompressed,
        // onCancel or onFailed.
        super.onActivityResult(requestCode, resultCode, data);
        //将处理交给CropHelper
        CropHelper.handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cache cleanup is tied to the activity's end.
        CropHelper.clearCacheDir();
    }


    /**
     * Binds one row per goods item: logo, name, rating bar and review text box, each row owning
     * its own photo grid.
     */
    private class EvaluateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(infoList);
        }

        @Override
        public Map<String, String> getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            class Holder {
                @ViewInject(R.id.imgv_left)
                private ImageView imgv_left;
                @ViewInject(R.id.tv_good_name)
                private TextView tv_good_name;
                @ViewInject(R.id.rating_bar)
                private RatingBar rating_bar;
                @ViewInject(R.id.etxt_content)
                private EditText etxt_content;
                @ViewInject(R.id.mgv_photo)
                private MeasureGridView mgv_photo;
            }

            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_evaluate, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // A fresh PhotoAdapter per bind ties the grid to this position's photo list and index,
            // so add and delete act on the right item even when the row view is reused.
            holder.mgv_photo.setAdapter(new PhotoAdapter(photoList.get(position), position));

            final Map<String, String> data = getItem(position);
            // The logo load is skipped for an empty value.
            if (data.get("goods_logo").length() > 0) {
                Picasso.with(EvaluateAty.this).load(data.get("goods_logo")).error(R.drawable.ic_default).into(holder.imgv_left);
            }
            holder.tv_good_name.setText(data.get("goods_name"));
            // The score is stored as a string, so a half-star rating is written back as "4.5" and
            // parsed here on the next bind.
            holder.rating_bar.setRating(Float.parseFloat(data.get("com_score")));
            holder.rating_bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    data.put("com_score", String.valueOf(rating));
                }
            });
            holder.etxt_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the box clears com_content too, so isAllContent then fails.
                    data.put("com_content", s.toString());
                }
            });
            return convertView;
        }
    }

    /**
     * Position of the goods item whose add slot was tapped last; it is read when the upload
     * response returns, so it must be set before the upload finishes.
     */
    private int index;

    /**
     * Shows one item's photos followed by an add slot, capped at four photos.
     */
    private class PhotoAdapter extends BaseAdapter {

        List<Map<String, String>> list;

        /**
         * Position of the owning goods item, used to reach its entries in photoList and infoList.
         */
        int parentIndex;

        public PhotoAdapter(List<Map<String, String>> list, int parentIndex) {
            super();
            this.list = list;
            this.parentIndex = parentIndex;
        }

        @Override
        public int getCount() {
            int num = ListUtils.getSize(list);
            // extra slot for the add-photo button while fewer than 4 photos
            if (num < 4) {
                num += 1;
            }
            return num;
        }

        @Override
        public Map<String, String> getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            class Holder {
                @ViewInject(R.id.iv_photo)
                private ImageView iv_photo;
                @ViewInject(R.id.iv_delete)
                private ImageView iv_delete;
            }

            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_evaluate_photo, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The add slot exists only below four photos and is always the last cell: with 2
            // photos getCount is 3, so position 2 is the add slot; with 4 photos every cell is a
            // photo.
            if (ListUtils.getSize(list) < 4 && position == getCount() - 1) {
                holder.iv_delete.setVisibility(View.GONE);
                Picasso.with(EvaluateAty.this).load(R.drawable.ic_dingdanxiangqing_tupian).into(holder.iv_photo);
                holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtils.showTakePhotoDialog(EvaluateAty.this, cropParams);
                        // Records which item the next upload belongs to.
                        index = parentIndex;
                    }
                });
            } else {
                holder.iv_delete.setVisibility(View.VISIBLE);
                holder.iv_photo.setOnClickListener(null);
                Picasso.with(EvaluateAty.this).load(getItem(position).get("picture_path")).into(holder.iv_photo);
                holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by cell position, then rebuilds com_picture so the submitted ids
                        // match what remains, and redraws the grid.
                        photoList.get(parentIndex).remove(position);
                        infoList.get(parentIndex).put("com_picture", getComPicture(parentIndex));
                        notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }

    }

}
