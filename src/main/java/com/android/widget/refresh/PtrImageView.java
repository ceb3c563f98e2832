/*
 * Wraps an ImageView in the same pull-to-refresh container layout used by the list and grid
 * versions: header, content view and footer are added as children in that order. PImageView has no
 * scroll position, so its pull checks return only the two flags, which setMode sets together. XML
 * attributes choose the mode, container margins, image and scale type. The public setters then
 * pass image and scale changes straight to the inner view.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.R;

public class PtrImageView extends PtrLayout {

    /**
     * Raw mode attribute text, replaced by the XML string when an attribute set exists.
     */
    private String mode = "1";
    private int marginTop = 0;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    /**
     * Image read from the src attribute; null when the attribute is absent.
     */
    private Drawable src;
    /**
     * Scale type code from 0 to 7, mapped in setScaleType; 0 gives CENTER.
     */
    private int scaleType = 0;

    private View headView, bottomView;
    private PImageView imageView;

    public PtrImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public PtrImageView(Context context, AttributeSet set) {
        super(context, set);
        initView(context, set);
    }

    public PtrImageView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context, set);
    }

    /**
     * setXmlParams runs before the image view is added, so the flags, margins, image and scale
     * type are in place when it joins the layout.
     */
    private void initView(Context context, AttributeSet set) {
        headView = LayoutInflater.from(context).inflate(R.layout.android_layout_refresh_head, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(headView, params);

        imageView = new PtrImageView.PImageView(context);
        setXmlParams(context, set, imageView);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, listViewParams);

        bottomView = LayoutInflater.from(context).inflate(R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams m_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bottomView, m_params);
    }

    /**
     * Skipped entirely for a null attribute set, so in that case setMode is never called here and
     * both pull flags keep their default false.
     */
    private void setXmlParams(Context context, AttributeSet set, PImageView imageView) {
        if (null != set) {
            TypedArray mTypedArray = context.obtainStyledAttributes(set, R.styleable.PtrImageView);
            // getString gives null for a missing mode, which the fallback below turns into "4".
            mode = mTypedArray.getString(R.styleable.PtrImageView_mode);
            // Dimensions come back as float pixels and are truncated by the int cast, so 8.9px
            // becomes 8.
            marginLeft = (int) mTypedArray.getDimension(R.styleable.PtrImageView_marginLeft, marginLeft);
            marginTop = (int) mTypedArray.getDimension(R.styleable.PtrImageView_marginTop, marginTop);
            marginRight = (int) mTypedArray.getDimension(R.styleable.PtrImageView_marginRight, marginRight);
            marginBottom = (int) mTypedArray.getDimension(R.styleable.PtrImageView_marginBottom, marginBottom);
            src = mTypedArray.getDrawable(R.styleable.PtrImageView_src);
            scaleType = mTypedArray.getInt(R.styleable.PtrImageView_scaleType, scaleType);

            // Integer.parseInt throws NumberFormatException on non-numeric text; empty or missing
            // text is replaced first.
            mode = TextUtils.isEmpty(mode) ? "4" : mode;
            setMode(Integer.parseInt(mode));

            setMarginLeft(marginLeft);
            setMarginTop(marginTop);
            setMarginRight(marginRight);
            setMarginBottom(marginBottom);

            // A missing src attribute passes null here, leaving the view with no image.
            imageView.setImageDrawable(src);
            // An out-of-range scaleType from XML is ignored by setScaleType, leaving ImageView's
            // own default.
            setScaleType(scaleType);

            // Recycled only after every read; the TypedArray must not be touched afterwards.
            mTypedArray.recycle();
        }
    }

    /**
     * Inner image view whose pull checks depend only on the flags, because an image never scrolls
     * to an edge.
     */
    public class PImageView extends ImageView implements OnViewPullEnableListener {
        /**
         * Default to false, unlike the list and grid inner views, so pulling stays off until
         * setMode turns it on.
         */
        private boolean isPullDownEnable, isPullUpEnable;

        public PImageView(Context context) {
            super(context);
        }

        public PImageView(Context context, AttributeSet set) {
            super(context, set);
        }

        public PImageView(Context context, AttributeSet set, int defStyle) {
            super(context, set, defStyle);
        }

        public void setIsPullDownEnable(boolean enbale) {
            isPullDownEnable = enbale;
        }

        public void setIsPullUpEnable(boolean enbale) {
            isPullUpEnable = enbale;
        }

        /**
         * Returns the flag alone; there is no edge test as there is for lists.
         */
        public boolean isPullDownEnable() {
            return isPullDownEnable;
        }

        public boolean isPullUpEnable() {
            return isPullUpEnable;
        }
    }

    public PImageView getImageView() {
        return imageView;
    }

    /**
     * 设置刷新模式<br/>
     * 3:仅下拉刷新<br/>
     * 4:上下拉<br/>
     * 5:仅上拉加载更多<br/>
     * 6:禁用<br/>
     * 其他值不做改变<br/>
     *
     * @param type
     */
    public void setMode(int type) {
        // Sets both flags together. A type matching none of the four Mode constants leaves both
        // flags unchanged.
        switch (type) {
            case Mode.REFRESH:
                imageView.setIsPullDownEnable(true);
                imageView.setIsPullUpEnable(false);
                break;
            case Mode.BOTH:
                imageView.setIsPullDownEnable(true);
                imageView.setIsPullUpEnable(true);
                break;
            case Mode.LOADING:
                imageView.setIsPullDownEnable(false);
                imageView.setIsPullUpEnable(true);
                break;
            case Mode.DISABLE:
                imageView.setIsPullDownEnable(false);
                imageView.setIsPullUpEnable(false);
                break;
        }
    }


    /**
     * 设置图片
     *
     * @param drawable
     */
    public void setImageDrawable(final Drawable drawable) {
        // Replaces the image directly on the inner view; the cached src field is not updated.
        this.imageView.setImageDrawable(drawable);
    }

    /**
     * 设置图片
     *
     * @param resId
     */
    public void setImageResource(final int resId) {
        this.imageView.setImageResource(resId);
    }

    /**
     * 设置图片显示的效果
     *
     * @param scaleType
     * <enum name="center" value="0" />
     * <enum name="centerCrop" value="1" />
     * <enum name="centerInside" value="2" />
     * <enum name="fitCenter" value="3" />
     * <enum name="fitEnd" value="4" />
     * <enum name="fitStart" value="5" />
     * <enum name="fitXY" value="6" />
     * <enum name="matrix" value="7" />
     */
    public void setScaleType(int scaleType) {
        // Translates the integer code to ImageView.ScaleType. Any code outside 0 to 7 falls
        // through the switch and leaves the current scale type unchanged.
        switch (scaleType) {
            case 0:
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                break;
            case 1:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case 2:
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                break;
            case 3:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case 4:
                imageView.setScaleType(ImageView.ScaleType.FIT_END);
                break;
            case 5:
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case 6:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
            case 7:
                imageView.setScaleType(ImageView.ScaleType.MATRIX);
                break;
        }
    }

}
