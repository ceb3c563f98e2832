/*
 * Hosts a WebView inside a pull-to-refresh container with a header above and a footer below, added
 * in that order. When built from XML, attributes set scrollbars, pull mode and margins on the web
 * view before it is attached, and setMode maps a mode to its two pull flags. The inner PWebView
 * allows a pull down only at the top of the page and a pull up only once the scaled page height
 * has been scrolled through.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.R;

public class PtrWebView extends PtrLayout {
	/**
	 * Written and read only inside setXmlParams, where it feeds setMode.
	 */
	private String mode="1";
	private View headView;
	private View bottomView;
	private PWebView webView;
	private int marginTop=0;
	private int marginLeft=0;
	private int marginRight=0;
	private int marginBottom=0;
	/**
	 * Scrollbar choice as a digit string: 0 horizontal only, 1 none, 2 vertical only, which is the
	 * default.
	 */
	private String scrollbars = "2";

	public PtrWebView(Context context) {
		super(context);
		initView(context, null);
	}

	public PtrWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PtrWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Children go in as header 0, web view 1, footer 2, and the web view is configured before it
	 * is attached.
	 */
	private void initView(Context context, AttributeSet attrs) {

		headView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_refresh_head, this, false);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(headView, headParams);

		webView = new PWebView(context);
		setXmlParams(context, attrs, webView);
		LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(webView, listViewParams);

        bottomView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(bottomView, bottomParams);
	}

	/**
	 * Runs only for XML inflation; without attributes both pull flags of the web view stay true.
	 * Margins are pixels truncated to int, an empty mode becomes 4, a scrollbars value outside 0
	 * to 2 changes nothing, and non-numeric strings make Integer.parseInt throw
	 * NumberFormatException.
	 */
	private void setXmlParams(Context context,AttributeSet attributeSet,PWebView webView) {
        if(attributeSet!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PtrWebView);
            scrollbars = typedArray.getString(R.styleable.PtrWebView_scrollbars);
            mode = typedArray.getString(R.styleable.PtrWebView_mode);
            marginLeft = (int) typedArray.getDimension(R.styleable.PtrWebView_marginLeft, marginLeft);
            marginTop = (int) typedArray.getDimension(R.styleable.PtrWebView_marginTop, marginTop);
            marginRight = (int) typedArray.getDimension(R.styleable.PtrWebView_marginRight, marginRight);
            marginBottom = (int) typedArray.getDimension(R.styleable.PtrWebView_marginBottom, marginBottom);

            scrollbars=TextUtils.isEmpty(scrollbars)? "2" :scrollbars;
            switch (Integer.parseInt(scrollbars)) {
                case 1:
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalScrollBarEnabled(false);
                    break;
                case 2:
                    webView.setVerticalScrollBarEnabled(true);
                    webView.setHorizontalScrollBarEnabled(false);
                    break;
                case 0:
                    webView.setVerticalScrollBarEnabled(false);
                    webView.setHorizontalScrollBarEnabled(true);
                    break;
            }

            mode=TextUtils.isEmpty(mode)? "4" : mode;
            setMode(Integer.parseInt(mode));
            setMarginLeft(marginLeft);
            setMarginTop(marginTop);
            setMarginRight(marginRight);
            setMarginBottom(marginBottom);

            typedArray.recycle();
        }
    }

	public PWebView getWebView() {
		return webView;
	}

	/**
	 * Sets the web view's two pull flags per mode; a number matching no Mode constant leaves them
	 * as they were.
	 */
	public void setMode(int mode) {
		switch (mode){
			case Mode.BOTH:
				webView.setIsPullDownEnable(true);
				webView.setIsPullUpEnable(true);
				break;
			case Mode.REFRESH:
				webView.setIsPullDownEnable(true);
				webView.setIsPullUpEnable(false);
				break;
			case Mode.LOADING:
				webView.setIsPullDownEnable(false);
				webView.setIsPullUpEnable(true);
				break;
			case Mode.DISABLE:
				webView.setIsPullDownEnable(false);
				webView.setIsPullUpEnable(false);
				break;
		}
	}

	/**
	 * Non-static inner class tied to its container; both flags start true, so a view built in code
	 * allows both pulls at the page edges.
	 */
	public class PWebView extends WebView implements OnViewPullEnableListener {
		private boolean isPullDownEnable=true;
		private boolean isPullUpEnable=true;

        public PWebView(Context context) {
            super(context);
        }

        public PWebView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PWebView(Context context, AttributeSet attrs, int defStyle) {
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
            // Pull down only when the page sits at its top, with scrollY exactly 0.
            return isPullDownEnable && getScrollY() == 0;
        }

        @Override
        public boolean isPullUpEnable() {
            // getContentHeight is in unscaled page units, so it is multiplied by getScale to get
            // pixels: a height of 1000 at scale 2.0 is 2000 px, and in an 800 px view the pull up
            // opens from scrollY 1200. A page shorter than the view gives a negative limit, so the
            // check holds at offset 0.
            return isPullUpEnable && getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight();
        }
    }

}
