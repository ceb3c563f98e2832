/*
 * Shows a set of images full screen in a swipeable banner, starting at the index given by the
 * "position" extra. initialize parses the "pics" extra into advert_list, gives the banner a
 * BannerHolder factory and the list, sets the page indicator, and starts automatic turning. For
 * each page, the holder creates a zoomable PhotoView and then loads that page's image URL into it.
 * onTouchEvent switches the bp bitmap between a scaled copy and an original-size copy on each
 * press, but only while bp is set.
 */
package com.ixvonor.nightcolorhouse.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.annotation.OnClick;
import com.android.annotation.ViewInject;
import com.android.net.JsonUtils;
import com.android.widget.banner.ConvenientBanner;
import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.ixvonor.nightcolorhouse.BaseAty;
import com.ixvonor.nightcolorhouse.R;
import com.ixvonor.nightcolorhouse.utils.ImageLoader;
import com.ixvonor.nightcolorhouse.utils.StatusBarUtils;
import com.ixvonor.nightcolorhouse.view.photoview.PhotoView;

import java.util.List;
import java.util.Map;

/**
 * 显示大图Aty
 *
 */
public class ShowPigImageAty extends BaseAty {

    /**
     * Holds the PhotoView from the most recent createView call; UpdateUI loads its image into this
     * field.
     */
    private PhotoView imageView;
    @ViewInject(R.id.banner)
    private ConvenientBanner banner;
    private Context context;
    private int h;
    float scaleHeight;
    private Bitmap bp= null;
    /**
     * Flips on each ACTION_DOWN handled while bp is set: when true, the next press applies
     * scaleWidth and scaleHeight; when false, it applies 1:1.
     */
    private boolean num=false;
    private float scaleWidth;
    @ViewInject(R.id.linlay_title)
    private LinearLayout linlay_title;
    private List<Map<String, String>> advert_list;

    @Override
    protected int setContentLayoutById() {
        return R.layout.aty_show_big_image;
    }

    @Override
    protected void initialize() {
        context = this;
        hideTitleBar();
        StatusBarUtils.setStatusBarTranslucent(this, linlay_title);
        StatusBarUtils.setStatusBarFontColor(this, true);

        // Each map in the list is read by position in UpdateUI, using the key pic or path.
        advert_list = JsonUtils.parseJSONArrayToMapList(getIntent().getStringExtra("pics"));
        banner.setPages(
                new CBViewHolderCreator<ShowPigImageAty.BannerHolder>() {
                    @Override
                    public ShowPigImageAty.BannerHolder createHolder() {
                        return new ShowPigImageAty.BannerHolder();
                    }
                }, advert_list)
                .setPageIndicator(new int[]{R.drawable.shape_circle_alph_white_banner, R.drawable.shape_circle_white_banner})
                .setOnItemClickListener(null)
                .startTurning(5000);
        // Defaults to 0, the first image, when the extra is absent.
        int position = getIntent().getIntExtra("position",0);
        banner.setcurrentitem(position);
    }

    /**
     * The Holder is typed Map<String, Integer>, but UpdateUI reads advert_list by position rather
     * than the data argument.
     */
    public class BannerHolder implements Holder<Map<String, Integer>> {

        @Override
        public View createView(Context context) {
            LinearLayout.LayoutParams linp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linp.gravity = Gravity.CENTER;
            // Each page starts as a centred, full-width PhotoView with zoom capped at 5 and the
            // default image shown until loading finishes.
            imageView = new PhotoView(context);
            imageView.setLayoutParams(linp);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.enable();
            imageView.setMaxScale(5f);
            imageView.setAnimaDuring(300);
            imageView.setImageResource(R.drawable.ic_default);
            return imageView;
        }

        @Override
        public void UpdateUI(final Context context, final int position, Map<String, Integer> data) {
            String ico;
            // Prefers "pic" and falls back to "path" when pic is absent, so {"path":"a.jpg"} loads
            // a.jpg.
            if (advert_list.get(position).get("pic") == null) {
                ico = advert_list.get(position).get("path");
            } else {
                ico = advert_list.get(position).get("pic");
            }
            // ic_default_width is passed to the loader along with the URL and target view.
            ImageLoader.show(context,ico, imageView,R.drawable.ic_default_width);
        }

    }

    @OnClick({R.id.imgv_back, R.id.unused_00be})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.imgv_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is handled here; every other action goes straight to the super call.
        switch(event.getAction()){

            case MotionEvent.ACTION_DOWN:
                // no bitmap to rescale yet
                if (bp == null) {
                    break;
                }
                if(num==true){
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    // Creates a new filtered bitmap from all of bp, scaled by scaleWidth and
                    // scaleHeight.
                    Bitmap bn = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
                    imageView.setImageBitmap(bn);
                    num=false;
                }else{
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, 1);
                    // A scale of 1,1 produces an original-size copy of bp.
                    Bitmap bn = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), bp.getHeight(), matrix, true);
                    imageView.setImageBitmap(bn);
                    num=true;
                }

                break;
        }
        // The return value is the default handling's result, whatever branch ran above.
        return super.onTouchEvent(event);
    }
}
