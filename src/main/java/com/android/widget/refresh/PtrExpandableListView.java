/*
 * Wraps a pull-enabled ExpandableListView inside PtrLayout, stacking a refresh header, the list
 * and a load-more footer as children. Construction inflates the header, builds the inner list,
 * applies XML attributes to it and then adds the footer. The inner list keeps two flags set by
 * setMode, and its isPullDownEnable and isPullUpEnable overrides combine each flag with the
 * current scroll position. The public setters forward to the inner list, while setAdapter and
 * setEmptyView also sync the empty view's visibility.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.android.R;

public class PtrExpandableListView extends PtrLayout {
	/**
	 * Created in initView before setXmlParams; every forwarding setter dereferences it.
	 */
	private PExpandableListView expandableListView;
	private View				headView;
	private View				bottomView;
	/**
	 * Replaced whenever attributes are present; an absent or empty XML value then becomes "4",
	 * which is Mode.BOTH.
	 */
	private String				mode 			 = "1";

	/**
	 * The listView's divider.
	 */
	private int dividerColor = Color.parseColor("#B3B5B9");
	/**
	 * Pixels, after the XML dimension is truncated to int.
	 */
	private int	   dividerHeight = 1;

	/**
	 * Margin.
	 */
	private int marginLeft = 0;
	/**
	 * These four margins are handed to the margin setters inherited from PtrLayout.
	 */
	private int marginRight = 0;
	private int marginTop = 0;
	private int marginBottom = 0;

	/**
	 * The listView scroll type.
	 */
	private String scrollbars = "2";
	/**
	 * Turned into a ColorDrawable and used as the list selector.
	 */
	private int listSelector = Color.parseColor("#ffffff");

	/**
	 * The group indicator left and right bounds.
	 */
	private int indicatorLeft  = 5;
	private int indicatorRight = 5;
	/**
	 * Stays null unless the XML supplies a drawable.
	 */
	private Drawable groupIndicator;

	/**
	 * The child indicator.
	 */
	private int childIndicatorLeft  = 5;
	private int childIndicatorRight = 5;
	private Drawable childIndicator;
	/**
	 * Color for the ColorDrawable drawn between child rows.
	 */
	private int childDivider = Color.parseColor("#B3B5B9");

	public PtrExpandableListView(Context context) {
		super(context);
		initView(context, null);
	}

	public PtrExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PtrExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * Adds three children in a fixed order, header then list then footer, so they sit at child
	 * indices 0, 1 and 2; each is sized MATCH_PARENT in both directions.
	 */
	private void initView(Context context, AttributeSet attrs) {
		/**
		 * Head View : LayoutParams layout_height = fill_parent.
		 */
		headView = LayoutInflater.from(context).inflate(R.layout.android_layout_refresh_head, this, false);
        RelativeLayout.LayoutParams layoutParamsHead = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(headView, layoutParamsHead);

		// The list must exist before setXmlParams, because setMode inside it writes this list's
		// pull flags.
		expandableListView = new PExpandableListView(context);
		setXmlParams(context, attrs, expandableListView);
		LinearLayout.LayoutParams layoutParamsListView = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(expandableListView, layoutParamsListView);

		bottomView = LayoutInflater.from(context).inflate(R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams layoutParamsBottom = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bottomView, layoutParamsBottom);
	}

	/**
	 * Does everything only when attrs is non-null; with null attrs the list keeps
	 * ExpandableListView's own look, both pull flags stay true, and none of the field defaults are
	 * applied.
	 */
	private void setXmlParams(Context context, AttributeSet attrs, PExpandableListView pExpandableListView) {
		if (attrs != null) {
			// The array is read in full and recycled only at the end, after the last read.
			TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.PtrExpandableListView);
			// listView's divider.
			dividerColor  = typeArray.getColor(R.styleable.PtrExpandableListView_dividerColor, dividerColor);
			// getDimension returns float pixels, and the cast truncates: 1.5 becomes 1.
			dividerHeight = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_dividerHeight, dividerHeight);
			// listView's selector.
			listSelector = typeArray.getColor(R.styleable.PtrExpandableListView_listSelector, listSelector);
			// listView's scrollbars's style.
			scrollbars = typeArray.getString(R.styleable.PtrExpandableListView_scrollbars);
			// listView's pull type.
			mode = typeArray.getString(R.styleable.PtrExpandableListView_mode);
			// listView's margin.
			marginLeft = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_marginLeft, marginLeft);
			marginTop = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_marginTop, marginTop);
			marginRight = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_marginRight, marginRight);
			marginBottom = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_marginBottom, marginBottom);
			// the child divider.
			childDivider = typeArray.getColor(R.styleable.PtrExpandableListView_childDivider, childDivider);
			// group indicator.
			groupIndicator = typeArray.getDrawable(R.styleable.PtrExpandableListView_groupIndicator);
			indicatorLeft = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_indicatorLeft, indicatorLeft);
			indicatorRight = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_indicatorRight, indicatorRight);
			// the child indicator.
			childIndicator = typeArray.getDrawable(R.styleable.PtrExpandableListView_childIndicator);
			childIndicatorLeft  = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_childIndicatorLeft, childIndicatorLeft);
			childIndicatorRight = (int) typeArray.getDimension(R.styleable.PtrExpandableListView_childIndicatorRight, childIndicatorRight);
			/** listView. */
			pExpandableListView.setDivider(new ColorDrawable(dividerColor));
			pExpandableListView.setDividerHeight(dividerHeight);
			pExpandableListView.setSelector(new ColorDrawable(listSelector));
			// getString returns null for an absent attribute; null or empty falls back to "2".
			scrollbars = TextUtils.isEmpty(scrollbars) ? "2" : scrollbars;
			// 0 keeps only the horizontal bar, 1 hides both, 2 keeps only the vertical bar; any
			// other number leaves the list's defaults, and non-numeric text makes parseInt throw
			// NumberFormatException.
			switch (Integer.parseInt(scrollbars)) {
				case 0:
					pExpandableListView.setVerticalScrollBarEnabled(false);
					pExpandableListView.setHorizontalScrollBarEnabled(true);
					break;
				case 1:
					pExpandableListView.setVerticalScrollBarEnabled(false);
					pExpandableListView.setHorizontalScrollBarEnabled(false);
					break;
				case 2:
					pExpandableListView.setVerticalScrollBarEnabled(true);
					pExpandableListView.setHorizontalScrollBarEnabled(false);
					break;
			}
			/** Mode. */
			mode = TextUtils.isEmpty(mode) ? "4" : mode;
			// Values outside 3–6 match no case in setMode, so the flags stay as they were.
			setMode(Integer.parseInt(mode));
			/** Margin. */
			setMarginLeft(marginLeft);
			setMarginTop(marginTop);
			setMarginRight(marginRight);
			setMarginBottom(marginBottom);
			/** group indicator. */
			pExpandableListView.setChildDivider(new ColorDrawable(childDivider));
			// An absent attribute gives null from getDrawable, and that null is passed on here and
			// for the child indicator.
			pExpandableListView.setGroupIndicator(groupIndicator);
			// Bounds are in pixels, 5 each by default.
			pExpandableListView.setIndicatorBounds(indicatorLeft, indicatorRight);
			pExpandableListView.setChildIndicator(childIndicator);
			pExpandableListView.setChildIndicatorBounds(childIndicatorLeft, childIndicatorRight);
			/** Recycler the array*/
			typeArray.recycle();
		}
	}

	public PExpandableListView getExpandableListView() {
		return expandableListView;
	}

	/**
	 * The empty view is registered before any check, so it is set even with no adapter; visibility
	 * is forced only when both exist, using the ListAdapter count: 0 rows shows it, otherwise it
	 * is GONE.
	 */
	public void setEmptyView(View emptyView) {
		expandableListView.setEmptyView(emptyView);
		if (null == emptyView || expandableListView.getAdapter() == null) {
			new RuntimeException(getClass().getSimpleName() + " setEmptyView emptyView or adapter is null !");
			return;
		}
    	expandableListView.getEmptyView().setVisibility(expandableListView.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Mirrors setEmptyView but keys on group count, so whichever of the two is called last with
	 * both present decides visibility: 0 groups → VISIBLE, 3 groups → GONE.
	 */
	public void setAdapter(BaseExpandableListAdapter adapter) {
		expandableListView.setAdapter(adapter);
		if (null == expandableListView.getEmptyView() || null == adapter) {
			new RuntimeException(getClass().getSimpleName() + " setEmptyView emptyView or adapter is null !");
			return;
		}
    	expandableListView.getEmptyView().setVisibility(adapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		expandableListView.setAdapter(adapter);
	}

	/**
	 * Maps a Mode constant to the inner list's two pull flags; an unknown value matches no case
	 * and leaves the flags unchanged.
	 */
	public void setMode(int mode) {
		switch (mode) {
			case Mode.REFRESH:
				expandableListView.setIsPullDownEnable(true);
				expandableListView.setIsPullUpEnable(false);
				break;
			case Mode.BOTH:
				expandableListView.setIsPullDownEnable(true);
				expandableListView.setIsPullUpEnable(true);
				break;
			case Mode.LOADING:
				expandableListView.setIsPullDownEnable(false);
				expandableListView.setIsPullUpEnable(true);
				break;
			case Mode.DISABLE:
				expandableListView.setIsPullDownEnable(false);
				expandableListView.setIsPullUpEnable(false);
				break;
		}
	}

	/**
	 * Height in pixels, forwarded unchanged.
	 */
	public void setDividerHeight(int dividerHeight) {
		expandableListView.setDividerHeight(dividerHeight);
	}

	/**
	 * Each color setter here wraps the int in a new ColorDrawable before forwarding it.
	 */
	public void setListSelector(int color) {
		expandableListView.setSelector(new ColorDrawable(color));
	}

	public void setDividerColor(int color) {
		expandableListView.setDivider(new ColorDrawable(color));
	}

	public void setChildDivider(int color) {
		expandableListView.setChildDivider(new ColorDrawable(color));
	}

	public void setChildIndicator(Drawable childIndicator) {
		expandableListView.setChildIndicator(childIndicator);
	}

	public void setChildIndicatorBounds(int childIndicatorLeft, int childIndicatorRight) {
		expandableListView.setChildIndicatorBounds(childIndicatorLeft, childIndicatorRight);
	}

	public void setGroupIndicator(Drawable groupIndicator) {
		expandableListView.setGroupIndicator(groupIndicator);
	}

	/**
	 * Forwards both the left and the right bound to setIndicatorBounds.
	 */
	public void setIndicatorLeft(int indicatorLeft, int indicatorRight) {
		expandableListView.setIndicatorBounds(indicatorLeft, indicatorRight);
	}

	/**
	 * Callback method to be invoked when an item in this AdapterView has
	 * been selected.
	 *
	 * @param listener The callback that will run
	 */
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		expandableListView.setOnItemSelectedListener(listener);
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has
	 * been clicked.
	 * @param listener The callback that will be invoked.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		expandableListView.setOnItemClickListener(listener);
	}

	/**
	 * Register a callback to be invoked when an item in this AdapterView has
	 * been clicked and held
	 *
	 * @param listener The callback that will run
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		expandableListView.setOnItemLongClickListener(listener);
	}

	/**
	 * A non-static inner class, so it can only be built through an instance of the outer layout;
	 * both flags start true until setMode changes them.
	 */
	public class PExpandableListView extends ExpandableListView implements OnViewPullEnableListener {
		private boolean isPullDownEnable = true;
		private boolean isPullUpEnable 	 = true;

		public PExpandableListView(Context context) {
			super(context);
		}

		public PExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public PExpandableListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public void setIsPullDownEnable(boolean isPullDownEnable) {
			this.isPullDownEnable = isPullDownEnable;
		}

		public void setIsPullUpEnable(boolean isPullUpEnable) {
			this.isPullUpEnable = isPullUpEnable;
		}

		/**
		 * True if this ListView is pull down enable.
		 * <p/>
		 * Notice : you can override this method,and see if the firstVisibleItem is the first position,
		 * 			the firstTop is 0.
		 *
		 * @return isPullDownEnable True if this is enable for pull down.
		 */
		@Override
		public boolean isPullDownEnable() {
			// && binds tighter than ||, so an empty list returns true; otherwise the first row
			// must be visible with its top not above the list: top -12 after a small scroll gives
			// false.
			return isPullDownEnable ? (getCount() == 0 || getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0) : false;
		}

		/**
		 * True if this ListView is pull up enable.
		 * <p/>
		 * Notice : you can override this method,and see if the
		 * 			lastVisibleItem equals the itemsCount
		 * 			and the getMeasuredHeight()  >= getChildAt(lastPosiion).getBottom().
		 *
		 * @return isPullUpEnable True if this is enable for pull up.
		 */
		@Override
		public boolean isPullUpEnable() {
			// With the flag set, an empty list gives true; otherwise the last adapter row must be
			// visible, and its view, at child index last − first, must end within the measured
			// height. With 20 rows, first 14 and last 19 give child 5: bottom 800 with height 800
			// gives true, and bottom 810 gives false.
			return isPullUpEnable ? (getCount() == 0 || getLastVisiblePosition() == getCount() -1
							&& null != getChildAt((getLastVisiblePosition() - getFirstVisiblePosition()))
							&& getChildAt((getLastVisiblePosition() - getFirstVisiblePosition())).getBottom() <= getMeasuredHeight()) : false;
		}
	}
}
