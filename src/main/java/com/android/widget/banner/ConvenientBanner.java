/*
 * Shows a horizontal pager with one page per list item, each built by a holder, over a row of dot
 * indicators, and can advance the pages on a timer. setPages installs a fresh adapter and
 * setPageIndicator the two dot drawables. Both redraw the dots, and so does every page change,
 * through the listener set in the constructor. The turning runnable reposts itself on this view's
 * message queue until stopTurning removes it, wrapping from the last page to the first. Taps are
 * reported by position to the item listener, which is read at click time.
 */
package com.android.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.widget.banner.holder.CBViewHolderCreator;
import com.android.widget.banner.holder.Holder;
import com.android.widget.banner.listener.OnItemClickListener;

import java.util.List;

/**
 * A paged banner: a ViewPager whose pages come from holders, with indicator dots along the bottom
 * and optional turning to the next page (after the last, back to the first).
 */
public class ConvenientBanner<T> extends FrameLayout {
    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private CBViewHolderCreator creator;
    private List<T> data;
    /**
     * Null until setPageIndicator is called; without it no dots are drawn.
     */
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    private long turningTime;
    /**
     * Rescheduling itself each time keeps the timer alive even with zero or one page, so pages set
     * later start turning without another call.
     */
    private final Runnable turning = new Runnable() {
        @Override
        public void run() {
            if (getCount() > 1)
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % getCount());
            postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 10dp above the bottom edge; at density 2.0 that is 20 pixels.
        params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
        // Keeps the current-page dot in step with both swipes and timed turns.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    /**
     * Shows one page per item; each page gets a new holder, bound with the item's index.
     */
    public ConvenientBanner setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        // A new adapter on each call, so the pager rebuilds every page from the new list.
        viewPager.setAdapter(new BannerAdapter());
        updateIndicator();
        return this;
    }

    /**
     * @param drawableIds [0] the dot of other pages, [1] the dot of the current page
     */
    public ConvenientBanner setPageIndicator(int[] drawableIds) {
        indicatorIds = drawableIds;
        updateIndicator();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    /**
     * Turns to the next page every ms milliseconds; pages set later are turned too.
     */
    public ConvenientBanner startTurning(long ms) {
        turningTime = ms;
        // Removing first keeps repeated calls from stacking several runnables, which would turn
        // the pages faster.
        removeCallbacks(turning);
        postDelayed(turning, ms);
        return this;
    }

    public void stopTurning() {
        removeCallbacks(turning);
    }

    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(index);
    }

    private int getCount() {
        return null == data ? 0 : data.size();
    }

    private void updateIndicator() {
        // The dots are rebuilt rather than updated, so their count always matches the data.
        indicator.removeAllViews();
        if (null == indicatorIds || getCount() < 2)
            return;
        // 4dp on each side, so neighbouring dots sit 8dp apart.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(padding, 0, padding, 0);
            // Index 1 picks the current-page drawable, index 0 the drawable for the others.
            dot.setImageResource(indicatorIds[i == viewPager.getCurrentItem() ? 1 : 0]);
            indicator.addView(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return ConvenientBanner.this.getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The cast expects the creator to return a Holder. Each page gets its own holder,
            // which is not kept after binding.
            Holder holder = (Holder) creator.createHolder();
            View view = holder.createView(getContext());
            container.addView(view);
            // Bound after the view joins the pager, with the page index and the item at that
            // index.
            holder.UpdateUI(getContext(), position, data.get(position));
            // AdapterView pages handle their own item clicks and refuse a click listener.
            if (!(view instanceof AdapterView)) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time, so a listener set after the pages still receives
                        // clicks.
                        if (null != onItemClickListener)
                            onItemClickListener.onItemClick(position);
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
