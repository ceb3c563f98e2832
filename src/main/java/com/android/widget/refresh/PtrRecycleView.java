/*
 * Wraps a RecyclerView in a pull-to-refresh container. The constructors add a header inflated from
 * the refresh-head layout, then the list, then a footer inflated from the load-more layout, in
 * that child order. XML attributes, when present, set scrollbars, pull mode and four margins
 * before the list is added, and setMode turns a mode into the two pull flags on the inner list.
 * The inner PRecycleView answers the pull queries by joining those flags with whether it can still
 * scroll, and it shows or hides an optional empty view from the item count. Adapter, layout
 * manager and empty view calls are forwarded to it.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.R;

public class PtrRecycleView extends PtrLayout {
	/**
	 * Written and read only inside setXmlParams; a view built in code never passes through it and
	 * keeps the inner list's own flag defaults, both pulls enabled.
	 */
	private String mode="1";
	private View headView;
	private View bottomView;
	private PRecycleView recycleView;
	/**
	 * Margins in pixels; they also serve as the getDimension defaults, so a margin attribute left
	 * out stays 0.
	 */
	private int marginTop=0;
	private int marginLeft=0;
	private int marginRight=0;
	private int marginBottom=0;
	/**
	 * Scrollbar choice as a digit string: 0 horizontal only, 1 none, 2 vertical only, which is the
	 * default.
	 */
	private String scrollbars = "2";

	public PtrRecycleView(Context context) {
		super(context);
		initView(context, null);
	}

	public PtrRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public PtrRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	/**
	 * The order of addView calls fixes the child indices: header 0, list 1, footer 2. Attributes
	 * are read before the list is added, so its scrollbars and pull flags are set while it is
	 * still detached.
	 */
	private void initView(Context context, AttributeSet attrs) {

		headView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_refresh_head, this, false);
		RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(headView, headParams);

		recycleView = new PRecycleView(context);
		setXmlParams(context, attrs, recycleView);
		LinearLayout.LayoutParams recycleViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(recycleView, recycleViewParams);

        bottomView = LayoutInflater.from(context).inflate(
                R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(bottomView, bottomParams);
	}

    /**
     * Runs only for XML inflation; with null attrs every field keeps its initializer. getDimension
     * returns pixels as a float and the cast truncates, e.g. 10.7 becomes 10. A non-numeric
     * scrollbars or mode string makes Integer.parseInt throw NumberFormatException, and a
     * scrollbars value other than 0, 1 or 2 leaves the list's scrollbar settings as they were.
     */
    private void setXmlParams(Context context, AttributeSet attributeSet, PRecycleView recycleView) {
        if(attributeSet!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PtrRecycleView);
            scrollbars = typedArray.getString(R.styleable.PtrRecycleView_scrollbars);
            mode = typedArray.getString(R.styleable.PtrRecycleView_mode);
            marginLeft = (int) typedArray.getDimension(R.styleable.PtrRecycleView_marginLeft, marginLeft);
            marginTop = (int) typedArray.getDimension(R.styleable.PtrRecycleView_marginTop, marginTop);
            marginRight = (int) typedArray.getDimension(R.styleable.PtrRecycleView_marginRight, marginRight);
            marginBottom = (int) typedArray.getDimension(R.styleable.PtrRecycleView_marginBottom, marginBottom);

            scrollbars=TextUtils.isEmpty(scrollbars)? "2" :scrollbars;
            switch (Integer.parseInt(scrollbars)) {
                case 1:
                    recycleView.setVerticalScrollBarEnabled(false);
                    recycleView.setHorizontalScrollBarEnabled(false);
                    break;
                case 2:
                    recycleView.setVerticalScrollBarEnabled(true);
                    recycleView.setHorizontalScrollBarEnabled(false);
                    break;
                case 0:
                    recycleView.setVerticalScrollBarEnabled(false);
                    recycleView.setHorizontalScrollBarEnabled(true);
                    break;
            }

            // A missing mode falls back to 4, which setMode matches against the Mode constants
            // like any other number.
            mode=TextUtils.isEmpty(mode)? "4" : mode;
            setMode(Integer.parseInt(mode));
            setMarginLeft(marginLeft);
            setMarginTop(marginTop);
            setMarginRight(marginRight);
            setMarginBottom(marginBottom);

            typedArray.recycle();
        }
    }

	public PRecycleView getRecycleView() {
		return recycleView;
	}

	public void setEmptyView(View view){
		recycleView.setEmptyView(view);
	}

	public void setAdapter(RecyclerView.Adapter adapter){
		recycleView.setAdapter(adapter);
	}

	public void setLayoutManager(RecyclerView.LayoutManager layoutManager){
		recycleView.setLayoutManager(layoutManager);
	}

	/**
	 * Sets both flags of the inner list per mode; a number matching no Mode constant leaves the
	 * flags unchanged.
	 */
	public void setMode(int mode) {
		switch (mode){
			case Mode.BOTH:
				recycleView.setIsPullDownEnable(true);
				recycleView.setIsPullUpEnable(true);
				break;
			case Mode.REFRESH:
				recycleView.setIsPullDownEnable(true);
				recycleView.setIsPullUpEnable(false);
				break;
			case Mode.LOADING:
				recycleView.setIsPullDownEnable(false);
				recycleView.setIsPullUpEnable(true);
				break;
			case Mode.DISABLE:
				recycleView.setIsPullDownEnable(false);
				recycleView.setIsPullUpEnable(false);
				break;
		}
	}

	/**
	 * Non-static inner class, so each instance belongs to an enclosing PtrRecycleView. The two
	 * flags say whether a pull direction is allowed at all; the query methods add the scroll-edge
	 * check.
	 */
	public class PRecycleView extends RecyclerView implements OnViewPullEnableListener {
		private boolean isPullDownEnable=true;
		private boolean isPullUpEnable=true;
		/**
		 * Item count captured when a layout manager is set; it is not refreshed when the adapter's
		 * data change.
		 */
		private int itemCount=0;
		private View emptyView;

		public PRecycleView(Context context) {
            super(context);
        }

        public PRecycleView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PRecycleView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

		/**
		 * Sets visibility at once: visible when the count is 0, gone otherwise. The layout
		 * manager's count is preferred; with neither a layout manager nor an adapter, visibility
		 * is left as is until setLayoutManager runs.
		 */
		public void setEmptyView(View view){
			emptyView=view;
			if(getLayoutManager()!=null) {
				emptyView.setVisibility(getLayoutManager().getItemCount() == 0 ? VISIBLE : GONE);
			}else if(getAdapter()!=null){
				emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
			}
		}

		@Override
		public void setLayoutManager(RecyclerView.LayoutManager layout) {
			super.setLayoutManager(layout);
			initLayoutManager();
		}

		/**
		 * Reads the count once from the current layout manager, which reports 0 while no adapter
		 * is attached. So setAdapter followed by setLayoutManager gives the adapter's count here,
		 * while the reverse order reads 0 and shows the empty view.
		 */
		public void initLayoutManager(){
			itemCount=getLayoutManager().getItemCount();
			if(emptyView!=null){
				emptyView.setVisibility(itemCount==0? VISIBLE : GONE);
			}
		}

		public void setIsPullDownEnable(boolean isPullDownEnable) {
			this.isPullDownEnable = isPullDownEnable;
		}

		public void setIsPullUpEnable(boolean isPullUpEnable) {
			this.isPullUpEnable = isPullUpEnable;
		}

		/**
		 * True only when pulling down is enabled and canScrollVertically(-1) is false, meaning the
		 * list is already at its top edge.
		 */
		@Override
		public boolean isPullDownEnable() {
			boolean isPullEnable = false;
			if (isPullDownEnable) {
				if (!canScrollVertically(-1)) {
					isPullEnable = true;
				}else{
					isPullEnable = false;
				}
			}
			return isPullEnable;
		}

		/**
		 * Mirror of the down check: true only when pulling up is enabled and
		 * canScrollVertically(1) is false at the bottom edge.
		 */
		@Override
		public boolean isPullUpEnable() {
			boolean isPullEnable = false;
			if(isPullUpEnable){
				if (!canScrollVertically(1)){
					isPullEnable = true;
				}else{
					isPullEnable = false;
				}
			}
			return isPullEnable;
		}
	}

}
