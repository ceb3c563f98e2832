/*
 * Wraps a ScrollView in a pull-to-refresh container with a header above and a footer below, and
 * moves the content declared in XML into that ScrollView once layout happens. The constructors add
 * header, scroll view and footer as children 0 to 2, reading XML attributes for scrollbars, pull
 * mode and margins in between. A layout whose bounds changed then takes the child at index 3 out
 * of this container and makes it the ScrollView's child. PScrollView joins the mode flags with its
 * scroll offset to answer whether a pull may start, and reports scroll changes to an optional
 * listener.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.R;

public class PtrScrollView extends PtrLayout {
	/**
	 * Written and read only inside setXmlParams, where it feeds setMode; a view built in code
	 * never sets it.
	 */
	private String mode="1";
	private PScrollView scrollView;
	private View headView;
	private View bottomView;
	private int marginTop=0;
	private int marginLeft=0;
	private int marginRight=0;
	private int marginBottom=0;
	/**
	 * Scrollbar choice as a digit string: 0 horizontal only, 1 none, 2 vertical only, which is the
	 * default.
	 */
	private String scrollbars = "2";
	private boolean isLayout=true;
	private Context context;
	private AttributeSet attrs;
	/**
	 * The child moved into the ScrollView; assigned in onLayout.
	 */
	private View contentView;

	public PtrScrollView(Context context) {
		super(context);
		initView(context, null);
	}

	public PtrScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PtrScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Stores the context and attributes, then adds the children in index order; the scroll view
	 * gets its attributes applied before it is attached.
	 */
	private void initView(Context context, AttributeSet attrs) {
		this.context=context;
		this.attrs=attrs;
		headView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_refresh_head, this, false);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		addView(headView, headParams);
		FrameLayout.LayoutParams ScrollViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		scrollView = new PScrollView(context);
		// These params are replaced by the ones given to addView below, which sets the child's
		// layout params again.
		scrollView.setLayoutParams(ScrollViewParams);
        setXmlParams(context, attrs, scrollView);

		FrameLayout.LayoutParams listViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(scrollView, listViewParams);

        bottomView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(bottomView, bottomParams);
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The superclass lays the children out first; only a layout whose bounds changed goes on
		// to move the content.
		super.onLayout(changed, l, t, r, b);
		if(changed) {
			// the content view declared in XML comes after head, scroll view and footer
			if (getChildAt(3) != null) {
				contentView=getChildAt(3);
				// A view can have only one parent, so it is detached from this container before
				// being added to the ScrollView; adding it while still attached would throw
				// IllegalStateException.
				if(contentView.getParent()!=null){
					((ViewGroup)(contentView.getParent())).removeView(contentView);
				}
				FrameLayout.LayoutParams ScrollViewParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// The moved view becomes the ScrollView's direct child at index 0, which
				// isPullUpEnable reads to measure the content height.
				scrollView.addView(contentView, ScrollViewParams);
			}else{
				// With no fourth child the ScrollView stays empty and only an error is logged.
				Log.e(getClass().getSimpleName(),"child view is null width is can not mesure !");
			}
		}
	}

	/**
	 * Applies XML attributes only when inflated from XML. Dimensions arrive in pixels and are
	 * truncated to int; non-numeric scrollbars or mode strings make Integer.parseInt throw, a
	 * scrollbars value outside 0 to 2 changes nothing, and an empty mode becomes 4.
	 */
	private void setXmlParams(Context context,AttributeSet attributeSet,PScrollView scrollView) {
        if(attributeSet!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PtrScrollView);
            scrollbars = typedArray.getString(R.styleable.PtrScrollView_scrollbars);
            mode = typedArray.getString(R.styleable.PtrScrollView_mode);
            marginLeft = (int) typedArray.getDimension(R.styleable.PtrScrollView_marginLeft, marginLeft);
            marginTop = (int) typedArray.getDimension(R.styleable.PtrScrollView_marginTop, marginTop);
            marginRight = (int) typedArray.getDimension(R.styleable.PtrScrollView_marginRight, marginRight);
            marginBottom = (int) typedArray.getDimension(R.styleable.PtrScrollView_marginBottom, marginBottom);

            scrollbars=TextUtils.isEmpty(scrollbars)? "2" :scrollbars;
            switch (Integer.parseInt(scrollbars)) {
                case 1:
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.setHorizontalScrollBarEnabled(false);
                    break;
                case 2:
                    scrollView.setVerticalScrollBarEnabled(true);
                    scrollView.setHorizontalScrollBarEnabled(false);
                    break;
                case 0:
                    scrollView.setVerticalScrollBarEnabled(false);
                    scrollView.setHorizontalScrollBarEnabled(true);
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

	/**
	 * Translates a mode into the ScrollView's two pull flags; unmatched numbers leave them as they
	 * are, which for a view built in code means both false.
	 */
	public void setMode(int mode) {
		switch (mode){
			case Mode.BOTH:
				scrollView.setIsPullDownEnable(true);
				scrollView.setIsPullUpEnable(true);
				break;
			case Mode.REFRESH:
				scrollView.setIsPullDownEnable(true);
				scrollView.setIsPullUpEnable(false);
				break;
			case Mode.LOADING:
				scrollView.setIsPullDownEnable(false);
				scrollView.setIsPullUpEnable(true);
				break;
			case Mode.DISABLE:
				scrollView.setIsPullDownEnable(false);
				scrollView.setIsPullUpEnable(false);
				break;
		}
	}

	public PScrollView getScrollView() {
		return scrollView;
	}

	public void setOnScrollChangeListener(PScrollView.OnScrollChangeListener onScrollChangeListener){
		scrollView.setOnScrollChangeListener(onScrollChangeListener);
	}

	/**
	 * Static nested class, so it holds no reference to the container. Its flags start false, so
	 * both pulls stay off until setMode enables them.
	 */
	public static class PScrollView extends ScrollView implements OnViewPullEnableListener{
		private boolean isPullDownEnable;
		private boolean isPullUpEnable;
        /**
         * Public and may be null; onScrollChanged checks it before calling.
         */
        public OnScrollChangeListener onScrollChangeListener;

        public PScrollView(Context context) {
            super(context);
        }

        public PScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setIsPullDownEnable(boolean isPullDownEnable) {
			this.isPullDownEnable = isPullDownEnable;
		}

		public void setIsPullUpEnable(boolean isPullUpEnable) {
			this.isPullUpEnable = isPullUpEnable;
		}

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            // The superclass runs first, then the listener receives the new and old offsets in the
            // order they arrived.
            super.onScrollChanged(l, t, oldl, oldt);

            if(onScrollChangeListener!=null){
                onScrollChangeListener.onScrollChange(l,t,oldl,oldt);
            }
        }

        @Override
		public boolean isPullDownEnable() {
			// Pull down is possible only at the very top, with scrollY exactly 0.
			return isPullDownEnable && getScrollY() == 0;
		}

		@Override
		public boolean isPullUpEnable() {
			// At the bottom once the offset reaches content height minus view height: content of
			// 2000 px in an 800 px view needs a scrollY of at least 1200. Content shorter than the
			// view gives a negative limit, so the check already holds at offset 0. It reads the
			// child that onLayout moved in and needs it to be present.
			return isPullUpEnable && getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
		}

        public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
            this.onScrollChangeListener = onScrollChangeListener;

        }

        public interface OnScrollChangeListener{
            public void onScrollChange(int l, int t, int oldl, int oldt);
        }
	}

}
