/*
 * Lets list rows slide sideways to show a row of buttons. setAdapter wraps the given adapter in
 * MenuAdapter, which puts each row view into a MenuRow holding the content and, past its right
 * edge, the buttons the creator added. On touch, the code records the row under the finger on
 * down, takes over the gesture once a mostly horizontal move passes the slop, and scrolls that row
 * by the finger's distance. On release it animates the row fully open or closed. openRow tracks
 * the open menu, and a touch on any other row closes it.
 */
package com.android.widget.swipemenulistview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows slide left to reveal a menu built by a SwipeMenuCreator. The adapter's
 * rows are wrapped; a tap on a menu item reports the row position and the item index.
 */
public class SwipeMenuListView extends ListView {
    private final int touchSlop;
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private float downX, downY;
    /**
     * touchedRow is the row under the last down event, and openRow is the row whose menu was left
     * open; either may be null.
     */
    private MenuRow touchedRow, openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(null == adapter ? null : new MenuAdapter(adapter));
    }

    /**
     * Inside a scroll view (no height limit) the list is as tall as all its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            onDown(ev);
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (swiping || startSwipe(ev)) {
                    // The row's scroll is its starting scroll plus how far the finger moved left.
                    // From 0, a move of 60 pixels left gives 60, which scrollMenu clamps to
                    // between 0 and the menu width.
                    touchedRow.scrollMenu(touchedRow.startScroll + (int) (downX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // The row opens only when more than half the menu shows; with a 200 pixel
                    // menu, 120 opens and 100 closes.
                    boolean open = touchedRow.getScrollX() > touchedRow.menuWidth() / 2;
                    touchedRow.settle(open);
                    openRow = open ? touchedRow : null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Remembers the touched row; a touch on another row closes the open menu. */
    private void onDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        // pointToPosition gives -1 when no row is hit, and getChildAt returns null for an
        // out-of-range index, so touchedRow then ends up null.
        View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
        touchedRow = child instanceof MenuRow ? (MenuRow) child : null;
        if (null != touchedRow)
            touchedRow.startScroll = touchedRow.getScrollX();
        if (null != openRow && openRow != touchedRow) {
            // The open menu is closed as soon as a touch lands elsewhere, before it is known what
            // the new gesture becomes.
            openRow.settle(false);
            openRow = null;
        }
    }

    /** A mostly horizontal move past the slop on a row with a menu starts a swipe. */
    private boolean startSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A swipe needs a row with a non-empty menu and swiping allowed, a horizontal move of at
        // least the slop, and more horizontal than vertical travel.
        if (swiping || null == touchedRow || touchedRow.menuWidth() == 0 || !touchedRow.swipeEnabled
                || Math.abs(dx) < touchSlop || Math.abs(dx) < Math.abs(ev.getY() - downY))
            return false;
        swiping = true;
        // Stops parents such as scroll views from taking the gesture while the row slides.
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        // A cancel fed to ListView's own handling drops the press and click tracking it began, so
        // the swipe does not also act as a tap.
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * One list row: the adapter's view, followed to its right by the menu buttons.
     */
    private class MenuRow extends ViewGroup {
        private View content;
        private SwipeMenu menu;
        private final LinearLayout menuView;
        private int position, startScroll;
        private boolean swipeEnabled;

        MenuRow(Context context, View content) {
            super(context);
            this.content = content;
            addView(content);
            menuView = new LinearLayout(context);
            addView(menuView);
        }

        void bind(View newContent, int position, boolean swipeEnabled) {
            // The inner adapter may return a new view instead of reusing the old one. The new view
            // takes index 0, ahead of the menu.
            if (newContent != content) {
                removeView(content);
                content = newContent;
                addView(content, 0);
            }
            this.position = position;
            this.swipeEnabled = swipeEnabled;
            // A reused row may still be scrolled open, so it starts closed.
            scrollTo(0, 0);
            // The menu is built once per row, on its first bind after a creator is set, so a row
            // reused for another position keeps the same buttons.
            if (null == menu && null != menuCreator) {
                menu = new SwipeMenu();
                menuCreator.create(menu);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    final int index = i;
                    View item = items.get(i).createView();
                    item.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the row's current position, which bind updates, so a reused
                            // row reports the item it now shows. A false return, or no listener,
                            // closes the menu.
                            if (null == onMenuItemClickListener || !onMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index)) {
                                settle(false);
                                openRow = null;
                            }
                        }
                    });
                    menuView.addView(item);
                }
            }
        }

        int menuWidth() {
            return menuView.getMeasuredWidth();
        }

        void scrollMenu(int x) {
            // Clamps the scroll so the row never slides right or past the end of its menu.
            scrollTo(Math.max(0, Math.min(x, menuWidth())), 0);
        }

        void settle(boolean open) {
            // Animates the scrollX property over 200 ms.
            ObjectAnimator.ofInt(this, "scrollX", open ? menuWidth() : 0).setDuration(200).start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            LayoutParams params = content.getLayoutParams();
            // The width follows the list. The height follows the content's own layout height, or
            // WRAP_CONTENT when it has no layout params.
            content.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, null == params ? LayoutParams.WRAP_CONTENT : params.height));
            // The menu takes its natural width and exactly the content's height.
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(content.getMeasuredHeight(), MeasureSpec.EXACTLY));
            // The row is only as wide as its content, so the menu lies outside its bounds until it
            // is scrolled in.
            setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            // Placed just past the right edge, so scrolling by the menu width brings it fully into
            // view.
            menuView.layout(r - l, 0, r - l + menuView.getMeasuredWidth(), b - t);
        }
    }

    /**
     * Passes the wrapped adapter through, putting each of its rows into a MenuRow.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the inner adapter's change events, so the list refreshes when that
            // adapter's data changes.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            // Passing the view types through makes the list reuse rows only between positions of
            // the same type, so the reused content matches.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            // The old row's content is offered to the inner adapter for reuse, as a ListView would
            // offer it.
            View content = adapter.getView(position, null == row ? null : row.content, parent);
            if (null == row)
                row = new MenuRow(parent.getContext(), content);
            // Swiping is allowed for every row unless the inner adapter is a BaseSwipListAdapter
            // that disables that position.
            row.bind(content, position, !(adapter instanceof BaseSwipListAdapter) || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position));
            // bind has just closed this reused row, so it no longer holds an open menu.
            if (row == openRow)
                openRow = null;
            return row;
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
