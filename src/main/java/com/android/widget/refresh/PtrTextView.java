/*
 * Shows a single text view inside a pull-to-refresh container with a header above and a footer
 * below. The constructors add header, text view and footer in that order, and XML attributes, when
 * given, set pull mode, margins, gravity, text, size and color on the text view before it is
 * attached. The inner PTextView does not scroll, so its pull queries return the mode flags alone
 * and a pull in an enabled direction can start at any time. Public setters forward text, size,
 * color and gravity to it.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.R;

public class PtrTextView extends PtrLayout {
	/**
	 * Written and read only inside setXmlParams, where it feeds setMode.
	 */
	private String mode="1";
	private View headView;
	private View bottomView;
	private PTextView textView;
	private int marginTop=0;
	private int marginLeft=0;
	private int marginRight=0;
	private int marginBottom=0;
	private String text;
	/**
	 * The default is in sp; setXmlParams turns it, or the XML value from getDimension, into pixels
	 * and sets the text size in pixels.
	 */
	private int textSize=14;
	/**
	 * Color used when the XML gives no textColor.
	 */
	private int textColor= Color.parseColor("#3C3F41");
	/**
	 * Gravity as a decimal string of the Gravity flag value, turned into an int with
	 * Integer.parseInt.
	 */
	private String gravity;

	public PtrTextView(Context context) {
		super(context);
		initView(context, null);
	}

	public PtrTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PtrTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Children go in as header 0, text view 1, footer 2; attributes are applied while the text
	 * view is still detached.
	 */
	private void initView(Context context, AttributeSet attrs) {

		headView = LayoutInflater.from(context).inflate(
				R.layout.android_layout_refresh_head, this, false);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(headView, headParams);

		textView = new PTextView(context);
		setXmlParams(context, attrs, textView);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(textView, listViewParams);

        bottomView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(bottomView, bottomParams);
	}

    /**
     * Runs only with XML attributes; a view built in code keeps an empty text view and both pull
     * flags false until setMode is called. Non-numeric mode or gravity strings make
     * Integer.parseInt throw NumberFormatException, and an empty mode becomes 4.
     */
    private void setXmlParams(Context context, AttributeSet attributeSet, PTextView textView) {
        if(attributeSet!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PtrTextView);
            mode = typedArray.getString(R.styleable.PtrTextView_mode);
            marginLeft = (int) typedArray.getDimension(R.styleable.PtrTextView_marginLeft, marginLeft);
            marginTop = (int) typedArray.getDimension(R.styleable.PtrTextView_marginTop, marginTop);
            marginRight = (int) typedArray.getDimension(R.styleable.PtrTextView_marginRight, marginRight);
            marginBottom = (int) typedArray.getDimension(R.styleable.PtrTextView_marginBottom, marginBottom);
            gravity=typedArray.getString(R.styleable.PtrTextView_gravity);
            text = typedArray.getString(R.styleable.PtrTextView_text);
            // The fallback converts the 14 sp default to pixels: with scaledDensity 2.0 it is
            // 28.0, truncated to 28 px.
            textSize = (int) typedArray.getDimension(R.styleable.PtrTextView_textSize,
                    textSize * context.getResources().getDisplayMetrics().scaledDensity);
            textColor = typedArray.getColor(R.styleable.PtrTextView_textColor, textColor);

            mode=TextUtils.isEmpty(mode)? "4" : mode;
            setMode(Integer.parseInt(mode));
            setMarginLeft(marginLeft);
            setMarginTop(marginTop);
            setMarginRight(marginRight);
            setMarginBottom(marginBottom);
            // An absent gravity leaves the TextView's own default gravity in place.
            if(!TextUtils.isEmpty(gravity)) {
                textView.setGravity(Integer.parseInt(gravity));
            }
            textView.setText(text);
            // Pixel unit, because the value is already in pixels and must not be scaled a second
            // time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(textColor);

            typedArray.recycle();
        }
    }

	public PTextView getTextView() {
		return textView;
	}

	/**
	 * Sets the text view's two pull flags per mode; a number matching no Mode constant leaves them
	 * unchanged.
	 */
	public void setMode(int mode) {
		switch (mode){
			case Mode.BOTH:
				textView.setIsPullDownEnable(true);
				textView.setIsPullUpEnable(true);
				break;
			case Mode.REFRESH:
				textView.setIsPullDownEnable(true);
				textView.setIsPullUpEnable(false);
				break;
			case Mode.LOADING:
				textView.setIsPullDownEnable(false);
				textView.setIsPullUpEnable(true);
				break;
			case Mode.DISABLE:
				textView.setIsPullDownEnable(false);
				textView.setIsPullUpEnable(false);
				break;
		}
	}

    /**
     * Expects a decimal integer string; any other text throws NumberFormatException.
     */
    public void setGravity(String gravity){
        textView.setGravity(Integer.parseInt(gravity));
    }

	public void setText(String text){
		textView.setText(text);
	}

	/**
	 * Unlike the XML path, the one-argument TextView call reads the number as sp, so 14 here gives
	 * the same size as the XML default.
	 */
	public void setTextSize(int textSize){
		textView.setTextSize(textSize);
	}

	public void setTextColor(int textColor){
		textView.setTextColor(textColor);
	}

	/**
	 * Pull answers come from the flags alone, with no scroll-edge check; both start false.
	 */
	public class PTextView extends TextView implements OnViewPullEnableListener {
		private boolean isPullDownEnable;
		private boolean isPullUpEnable;

        public PTextView(Context context) {
            super(context);
        }

        public PTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

		public void setIsPullDownEnable(boolean isPullDownEnable) {
			this.isPullDownEnable = isPullDownEnable;
		}

		public void setIsPullUpEnable(boolean isPullUpEnable) {
			this.isPullUpEnable = isPullUpEnable;
		}

		@Override
		public boolean isPullDownEnable() {
			return isPullDownEnable;
		}

		@Override
		public boolean isPullUpEnable() {
			return isPullUpEnable;
		}
	}

}
