/*
 * Builds a pull-to-refresh list. The constructors inflate a header layout, create an inner
 * PListView styled from XML attributes, and inflate a footer layout, adding them as children in
 * that order. PListView tells the container whether a pull may start: each direction needs its
 * flag on and the list scrolled fully to that edge. setMode sets both flags together, and most
 * other public methods forward to the inner list. setEmptyView and setAdapter both recompute the
 * empty view's visibility, so either may come first.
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
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.R;

/**
 * @ClassName: PtrListView
 * @Description: 继承PtrLayout来实现ListView的刷新和加载更多
 */
public class PtrListView extends PtrLayout {

    /**
     * Divider thickness fallback in pixels when the XML gives none.
     */
    private int dividerHeight = 1;
    /**
     * Raw mode text; with an attribute set it is overwritten by getString and defaults to "4" when
     * empty.
     */
    private String mode = "1";
    private int marginTop = 0,marginLeft = 0,marginRight = 0,marginBottom = 0;
    /**
     * Scrollbar choice as text: "0" shows only the horizontal bar, "1" neither, "2" only the
     * vertical bar.
     */
    private String scrollbars = "2";

    /**
     * Selector and divider colours are wrapped in ColorDrawables before being applied.
     */
    private int listSelector = Color.parseColor("#ffffff");
    private int dividerColor = Color.parseColor("#B3B5B9");

    private View headView, bottomView;
    private PListView listView;

    public PtrListView(Context context) {
        super(context);
        initView(context, null);
    }

    public PtrListView(Context context, AttributeSet set) {
        super(context, set);
        initView(context, set);
    }

    public PtrListView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context, set);
    }

    /**
     * Adds the children in the order header, list, footer. Styling happens before the list is
     * added, so the divider, selector, flags and margins are already set when it joins the layout.
     */
    private void initView(Context context, AttributeSet set) {
        headView = LayoutInflater.from(context).inflate(R.layout.android_layout_refresh_head, this, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(headView, params);

        listView = new PListView(context);
        setXmlParams(context, set, listView);
        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(listView, listViewParams);
        // Uses an empty view the inherited getEmptyView already returns during construction, so
        // the list can show it without a later setEmptyView call.
        if (null != getEmptyView()) {
            listView.setEmptyView(getEmptyView());
        }

        bottomView = LayoutInflater.from(context).inflate(R.layout.android_layout_load_more, this, false);
        RelativeLayout.LayoutParams m_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(bottomView, m_params);
    }

    /**
     * Only runs with a non-null attribute set. Otherwise the list keeps ListView's own divider and
     * selector, and both pull flags stay true.
     */
    private void setXmlParams(Context context, AttributeSet set, PListView listView) {
        if (null != set) {
            TypedArray mTypedArray = context.obtainStyledAttributes(set, R.styleable.PtrListView);
            dividerColor = mTypedArray.getColor(R.styleable.PtrListView_dividerColor, dividerColor);
            // getDimension returns float pixels and the cast truncates, so a 1.5px divider becomes
            // 1.
            dividerHeight = (int) mTypedArray.getDimension(R.styleable.PtrListView_dividerHeight, dividerHeight);
            listSelector = mTypedArray.getColor(R.styleable.PtrListView_listSelector, listSelector);
            scrollbars = mTypedArray.getString(R.styleable.PtrListView_scrollbars);
            mode = mTypedArray.getString(R.styleable.PtrListView_mode);
            marginLeft = (int) mTypedArray.getDimension(R.styleable.PtrListView_marginLeft, marginLeft);
            marginTop = (int) mTypedArray.getDimension(R.styleable.PtrListView_marginTop, marginTop);
            marginRight = (int) mTypedArray.getDimension(R.styleable.PtrListView_marginRight, marginRight);
            marginBottom = (int) mTypedArray.getDimension(R.styleable.PtrListView_marginBottom, marginBottom);

            // Divider colour is applied before its height; both come from the attributes read
            // above.
            listView.setDivider(new ColorDrawable(dividerColor));
            listView.setDividerHeight(dividerHeight);
            listView.setSelector(new ColorDrawable(listSelector));

            // A missing or empty scrollbars value falls back to "2", vertical bar only.
            scrollbars = TextUtils.isEmpty(scrollbars) ? "2" : scrollbars;
            // parseInt throws NumberFormatException on non-numeric text; numbers other than 0 to 2
            // leave the scrollbar settings as they are.
            switch (Integer.parseInt(scrollbars)) {
                case 0:
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setHorizontalScrollBarEnabled(true);
                    break;
                case 1:
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setHorizontalScrollBarEnabled(false);
                    break;
                case 2:
                    listView.setVerticalScrollBarEnabled(true);
                    listView.setHorizontalScrollBarEnabled(false);
                    break;
            }
            
            // Missing or empty mode becomes "4" before parsing.
            mode = TextUtils.isEmpty(mode) ? "4" : mode;
            setMode(Integer.parseInt(mode));
            setMarginLeft(marginLeft);
            setMarginTop(marginTop);
            setMarginRight(marginRight);
            setMarginBottom(marginBottom);
            // Recycled only after all attributes are consumed.
            mTypedArray.recycle();
        }
    }

    /**
     * Inner list that answers the container's pull checks from its flags and current scroll
     * position.
     */
    public class PListView extends ListView implements OnViewPullEnableListener {
        /**
         * Both directions start enabled, and setMode changes them.
         */
        private boolean isPullDownEnable = true, isPullUpEnable = true;

        public PListView(Context context) {
            super(context);
        }

        public PListView(Context context, AttributeSet set) {
            super(context, set);
        }

        public PListView(Context context, AttributeSet set, int defStyle) {
            super(context, set, defStyle);
        }

        public void setIsPullDownEnable(boolean enbale) {
            isPullDownEnable = enbale;
        }

        public void setIsPullUpEnable(boolean enbale) {
            isPullUpEnable = enbale;
        }

        /**
         * Allows a pull-down when the list is empty, or when position 0 is the first visible row
         * and its top is at or below the list's top edge. Example: a first row scrolled up by 3px
         * has top -3, so the result is false.
         */
        public boolean isPullDownEnable() {
            if (isPullDownEnable) {
                if (getCount() == 0)
                    return true;
                else if (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0)
                    return true;
            }
            return false;
        }

        /**
         * Unlike the grid version, an empty list returns false here, so load-more never starts on
         * an empty list.
         */
        public boolean isPullUpEnable() {
            if (isPullUpEnable) {
                if (getCount() == 0)
                    return false;
                else if (getLastVisiblePosition() == (getCount() - 1)) {
                    // Converts the adapter position to a visible-child index. Example: 30 rows
                    // with 22 to 29 visible gives 29 - 22 = 7.
                    View view = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
                    // The pull is allowed only when that last row's bottom does not pass the
                    // measured height. A bottom of 1201 in a 1200px list still counts as scrolled.
                    if (null != view && view.getBottom() <= getMeasuredHeight())
                        return true;
                }
            }
            return false;
        }
    }

    public PListView getListView(){
        return listView;
    }
    
    /** 
     * 功能描述:设置显示的空视图
     * @param emptyView
     */
    public void setEmptyView(View emptyView) {
        // Registers the view with the list, then sets its visibility from the adapter count. It
        // returns early, leaving visibility untouched, when there is no adapter yet or emptyView
        // is null.
        listView.setEmptyView(emptyView);
        if (null == getListView().getAdapter() || null == emptyView) {
            new RuntimeException(getClass().getSimpleName() + " setEmptyView emptyView or adapter is null !");
            return;
        } else
            emptyView.setVisibility(getListView().getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置Adapter
     *
     * @param adapter
     */
    public void setAdapter(BaseAdapter adapter) {
        // Counterpart of setEmptyView: once the adapter is set, a registered empty view becomes
        // visible for zero rows and GONE otherwise.
        listView.setAdapter(adapter);
        if (null == listView.getEmptyView() || null == adapter) {
            new RuntimeException(getClass().getSimpleName() + " setAdapter emptyView or adapter is null !");
            return;
        } else
            listView.getEmptyView().setVisibility(getListView().getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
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
        // Sets both pull flags together. A type matching none of the four Mode constants leaves
        // them unchanged.
        switch (type) {
            case Mode.REFRESH:
                listView.setIsPullDownEnable(true);
                listView.setIsPullUpEnable(false);
                break;
            case Mode.BOTH:
                listView.setIsPullDownEnable(true);
                listView.setIsPullUpEnable(true);
                break;
            case Mode.LOADING:
                listView.setIsPullDownEnable(false);
                listView.setIsPullUpEnable(true);
                break;
            case Mode.DISABLE:
                listView.setIsPullDownEnable(false);
                listView.setIsPullUpEnable(false);
                break;
        }
    }

    /**
     * These setters change the inner list only; the cached fields above keep their XML values.
     */
    public void setDividerHeight(int height) {
        listView.setDividerHeight(height);
    }

    public void setListSelector(int color) {
        listView.setSelector(new ColorDrawable(color));
    }

    /**
     * setDivider takes any drawable, while setDividerColor wraps a colour int in a ColorDrawable.
     */
    public void setDivider(Drawable drawable) {
        listView.setDivider(drawable);
    }

    public void setDividerColor(int color) {
        listView.setDivider(new ColorDrawable(color));
    }

    /**
     * Item listeners are registered on the inner list, which receives the touches.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        listView.setOnItemLongClickListener(listener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        listView.setOnItemSelectedListener(listener);
    }
}
