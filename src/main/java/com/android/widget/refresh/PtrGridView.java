/*
 * Builds a pull-to-refresh grid. The constructors inflate a header layout, create an inner
 * PGridView configured from XML attributes, and inflate a footer layout, adding the three as
 * children in that order. PGridView tells the container whether a pull may start: each direction
 * needs its flag on and the grid scrolled fully to that edge. setMode sets both flags together,
 * and most other public methods pass settings and listeners straight to the inner grid.
 * setEmptyView and setAdapter each recompute the empty view's visibility, so they work in either
 * order.
 */
package com.android.widget.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.R;

/**
 * @ClassName: PtrGridView
 * @Description: 继承PtrLayout来实现GridView的刷新和加载更多
 */
public class PtrGridView extends PtrLayout {

    /**
     * Raw mode attribute text; with an attribute set it is replaced by the XML string, and a
     * missing value becomes "4" before parsing.
     */
    private String mode = "1";
    private int marginTop = 0;
    private int marginLeft = 0;
    private int marginRight = 0;
    private int marginBottom = 0;
    /**
     * Scrollbar choice as text: "0" shows only the horizontal bar, "1" neither, "2" only the
     * vertical bar.
     */
    private String scrollbars = "2";

    /**
     * Fallbacks passed to the TypedArray getters when an attribute is absent; the two spacings are
     * plain pixel counts.
     */
    private int numColumns = 2;
    private int verticalSpacing = 10;
    private int horizontalSpacing = 10;
    /**
     * Selector colour, wrapped in a ColorDrawable before use, so the default is a solid white
     * highlight.
     */
    private int listSelector = Color.parseColor("#ffffff");

    /**
     * Inflated once in initView and kept only as references; the container holds them as its first
     * and third children.
     */
    private View headView, bottomView;
    private PGridView gridView;

    public PtrGridView(Context context) {
        super(context);
        initView(context, null);
    }

    public PtrGridView(Context context, AttributeSet set) {
        super(context, set);
        initView(context, set);
    }

    public PtrGridView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context, set);
    }

    /**
     * Adds the children in the order header, grid, footer. setXmlParams runs before the grid is
     * added, so its mode flags, spacing and the container margins are set before it joins the
     * layout.
     */
    private void initView(Context context, AttributeSet set) {
        headView = LayoutInflater.from(context).inflate(R.layout.android_layout_refresh_head, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(headView, params);

        gridView = new PtrGridView.PGridView(context);
        setXmlParams(context, set, gridView);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(gridView, listViewParams);
        // Reuses an empty view the inherited getEmptyView already returns at construction time, so
        // the grid can show it without a later setEmptyView call.
        if (null != getEmptyView()) {
            gridView.setEmptyView(getEmptyView());
        }

        bottomView = LayoutInflater.from(context).inflate(R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams m_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bottomView, m_params);
    }

    /**
     * Does nothing when the attribute set is null, as from the single-argument constructor; the
     * grid then keeps GridView defaults and both pull flags stay true.
     */
    private void setXmlParams(Context context, AttributeSet set, PGridView gridView) {
        if (null != set) {
            TypedArray mTypedArray = context.obtainStyledAttributes(set, R.styleable.PtrGridView);
            scrollbars = mTypedArray.getString(R.styleable.PtrGridView_scrollbars);
            mode = mTypedArray.getString(R.styleable.PtrGridView_mode);
            // getDimension returns pixels as a float and the cast truncates, so 12.75px becomes
            // 12.
            marginLeft = (int) mTypedArray.getDimension(R.styleable.PtrGridView_marginLeft, marginLeft);
            marginTop = (int) mTypedArray.getDimension(R.styleable.PtrGridView_marginTop, marginTop);
            marginRight = (int) mTypedArray.getDimension(R.styleable.PtrGridView_marginRight, marginRight);
            marginBottom = (int) mTypedArray.getDimension(R.styleable.PtrGridView_marginBottom, marginBottom);

            // numColumns is read as a plain integer and falls back to 2 columns when absent.
            numColumns = mTypedArray.getInt(R.styleable.PtrGridView_numColumns, numColumns);
            verticalSpacing = (int) mTypedArray.getDimension(R.styleable.PtrGridView_verticalSpacing, verticalSpacing);
            horizontalSpacing = (int) mTypedArray.getDimension(R.styleable.PtrGridView_horizontalSpacing, horizontalSpacing);
            listSelector = mTypedArray.getColor(R.styleable.PtrGridView_listSelector, listSelector);

            // getString returns null for an absent attribute, so a missing or empty value falls
            // back to "2", vertical bar only.
            scrollbars = TextUtils.isEmpty(scrollbars) ? "2" : scrollbars;
            // Integer.parseInt throws NumberFormatException for non-numeric text; numbers other
            // than 0 to 2 leave the grid's scrollbar settings unchanged.
            switch (Integer.parseInt(scrollbars)) {
                case 0:
                    gridView.setVerticalScrollBarEnabled(false);
                    gridView.setHorizontalScrollBarEnabled(true);
                    break;
                case 1:
                    gridView.setVerticalScrollBarEnabled(false);
                    gridView.setHorizontalScrollBarEnabled(false);
                    break;
                case 2:
                    gridView.setVerticalScrollBarEnabled(true);
                    gridView.setHorizontalScrollBarEnabled(false);
                    break;
            }

            // Same fallback for mode: missing or empty text becomes "4" before it reaches setMode.
            mode = TextUtils.isEmpty(mode) ? "4" : mode;
            setMode(Integer.parseInt(mode));
            gridView.setNumColumns(numColumns);
            gridView.setVerticalSpacing(verticalSpacing);
            gridView.setHorizontalSpacing(horizontalSpacing);
            gridView.setSelector(new ColorDrawable(listSelector));

            setMarginLeft(marginLeft);
            setMarginTop(marginTop);
            setMarginRight(marginRight);
            setMarginBottom(marginBottom);
            // Recycled only after every attribute has been read; the array must not be used after
            // this call.
            mTypedArray.recycle();
        }
    }

    /**
     * Inner grid that answers the container's pull checks by combining its enable flags with its
     * current scroll position.
     */
    public class PGridView extends GridView implements OnViewPullEnableListener {

        /**
         * Both directions start enabled, and setMode changes them.
         */
        private boolean isPullDownEnable = true, isPullUpEnable = true;

        public PGridView(Context context) {
            super(context);
        }

        public PGridView(Context context, AttributeSet set) {
            super(context, set);
        }

        public PGridView(Context context, AttributeSet set, int defStyle) {
            super(context, set, defStyle);
        }

        public void setIsPullDownEnable(boolean enbale) {
            isPullDownEnable = enbale;
        }

        public void setIsPullUpEnable(boolean enbale) {
            isPullUpEnable = enbale;
        }

        /**
         * Allows a pull-down only while the grid shows its very top. Example: first visible
         * position 0 with the first child's top at 0 gives true; scrolled by 5px, the top is -5
         * and the result is false. An empty grid counts as being at the top.
         */
        public boolean isPullDownEnable() {
            if (isPullDownEnable) {
                if (getCount() == 0)
                    return true;
                else if (getFirstVisiblePosition() == 0
                        && getChildAt(0).getTop() >= 0)
                    return true;
            }
            return false;
        }

        /**
         * Allows a pull-up only when the last item is visible and its bottom edge fits inside the
         * measured height. An empty grid also returns true, unlike the list version.
         */
        public boolean isPullUpEnable() {
            if (isPullUpEnable) {
                if (getCount() == 0)
                    return true;
                else if (getLastVisiblePosition() == (getCount() - 1)) {
                    // getChildAt indexes visible children, not adapter positions. Example: 20
                    // items with positions 12 to 19 visible gives child index 19 - 12 = 7.
                    View view = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
                    // With that child's bottom at 800 and a measured height of 800, the item ends
                    // exactly at the edge and the pull is allowed.
                    if (null != view && view.getBottom() <= getMeasuredHeight())
                        return true;
                }
            }
            return false;
        }

    }


    public PGridView getGridView() {
        return gridView;
    }


    /**
     * 设置显示的空视图
     *
     * @param emptyView
     */
    public void setEmptyView(View emptyView) {
        // Registers the empty view first, then sets its visibility from the adapter's count. It
        // returns early when there is no adapter yet or emptyView is null, leaving visibility
        // unchanged.
        getGridView().setEmptyView(emptyView);
        if (null == getGridView().getAdapter() || null == emptyView) {
            new RuntimeException(getClass().getSimpleName() + " setEmptyView emptyView or adapter is null !");
            return;
        } else
            emptyView.setVisibility(getGridView().getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置Adapter
     *
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // Mirror of setEmptyView: after the adapter is set, an empty view registered earlier is
        // shown for zero items and hidden (GONE) otherwise.
        gridView.setAdapter(adapter);
        if (null == gridView.getEmptyView() || null == adapter) {
            new RuntimeException(getClass().getSimpleName() + " setEmptyView emptyView or adapter is null !");
            return;
        } else
            gridView.getEmptyView().setVisibility(getGridView().getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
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
        // Sets both pull flags on the inner grid at once. A type matching none of the four Mode
        // constants leaves the current flags as they are.
        switch (type) {
            case Mode.REFRESH:
                gridView.setIsPullDownEnable(true);
                gridView.setIsPullUpEnable(false);
                break;
            case Mode.BOTH:
                gridView.setIsPullDownEnable(true);
                gridView.setIsPullUpEnable(true);
                break;
            case Mode.LOADING:
                gridView.setIsPullDownEnable(false);
                gridView.setIsPullUpEnable(true);
                break;
            case Mode.DISABLE:
                gridView.setIsPullDownEnable(false);
                gridView.setIsPullUpEnable(false);
                break;
        }
    }

    /**
     * Passes straight to the inner grid; unlike the XML path, none of these setters updates the
     * cached fields above.
     */
    public void setNumColumns(int numColumns) {
        gridView.setNumColumns(numColumns);
    }

    public void setVerticalSpacing(int verticalSpacing) {
        gridView.setVerticalSpacing(verticalSpacing);
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        gridView.setHorizontalSpacing(horizontalSpacing);
    }

    /**
     * Wraps the colour int in a ColorDrawable, the same way setXmlParams builds the default
     * selector.
     */
    public void setListSelector(int listSelector) {
        gridView.setSelector(new ColorDrawable(listSelector));
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        gridView.setOnItemSelectedListener(listener);
    }

    /**
     * Item listeners are set on the inner grid, which receives the item clicks.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        gridView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        gridView.setOnItemLongClickListener(listener);
    }


}
