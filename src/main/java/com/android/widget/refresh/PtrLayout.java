package com.android.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.R;

/**
 * Pull-to-refresh container. Child 0 is the header, child 1 the content (an
 * OnViewPullEnableListener that says when a pull may start), child 2 the footer; later children
 * share the content area. Header and footer sit just outside the view and show while pulled.
 */
public class PtrLayout extends ViewGroup {
    /**
     * REFRESHING and LOADING last until onCompletedSucceed; touches cannot end them.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    private int state = IDLE;
    /** Vertical shift of all children: positive while pulled down, negative while pulled up. */
    private int offset;
    private int marginLeft, marginTop, marginRight, marginBottom;
    private float downY;
    private final int touchSlop;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    public PtrLayout(Context context) {
        this(context, null);
    }

    public PtrLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Moves shorter than the scaled touch slop stay taps and scrolls of the content.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /**
     * Ends a running refresh or load-more; does nothing otherwise.
     */
    public void onCompletedSucceed() {
        if (state != REFRESHING && state != LOADING)
            return;
        state = IDLE;
        // Both texts are reset and the progress bars hidden for the next pull.
        showState(0, R.string.android_ptr_pull_down, false);
        showState(2, R.string.android_ptr_pull_up, false);
        moveTo(0);
    }

    /**
     * @return the empty view of the content when it is an AdapterView, else null
     */
    public View getEmptyView() {
        View content = getChildAt(1);
        return content instanceof AdapterView ? ((AdapterView<?>) content).getEmptyView() : null;
    }

    public void setMarginLeft(int px) {
        marginLeft = px;
        requestLayout();
    }

    public void setMarginTop(int px) {
        marginTop = px;
        requestLayout();
    }

    public void setMarginRight(int px) {
        marginRight = px;
        requestLayout();
    }

    public void setMarginBottom(int px) {
        marginBottom = px;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = contentSpec(widthMeasureSpec, marginLeft + marginRight);
        int contentHeight = contentSpec(heightMeasureSpec, marginTop + marginBottom);
        int wrapHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Header and footer get the full width and unbounded height, so their natural height
            // is known. That height is the pull threshold and does not count toward this view's
            // height.
            if (i == 0 || i == 2) {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                child.measure(contentWidth, contentHeight);
                // The wrapped height is the tallest content child.
                wrapHeight = Math.max(wrapHeight, child.getMeasuredHeight());
            }
        }
        // An exact spec wins; AT_MOST caps the wrapped height.
        setMeasuredDimension(width, resolveSize(wrapHeight + marginTop + marginBottom, heightMeasureSpec));
    }

    private static int contentSpec(int spec, int margins) {
        // An unbounded spec is passed through so the content can size itself.
        if (MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED)
            return spec;
        // Margins are taken off and the result is clamped: 100 px with 120 px of margins gives 0.
        return MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(spec) - margins), MeasureSpec.EXACTLY);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l, height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                // At offset 0 the header sits just above the top edge; pulling down by its height
                // shows it fully.
                child.layout(0, offset - child.getMeasuredHeight(), width, offset);
            } else if (i == 2) {
                // At offset 0 the footer sits just below the bottom edge.
                child.layout(0, height + offset, width, height + offset + child.getMeasuredHeight());
            } else {
                // Layout applies offset too, so a re-layout keeps children where moveTo put them.
                int top = marginTop + offset;
                child.layout(marginLeft, top, marginLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true once a pull starts takes the gesture from the content; the rest goes to
        // onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downY = ev.getY();
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
            return startPull(ev.getY());
        return false;
    }

    /**
     * Reached when the content does not take the touch, or once a pull has been intercepted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // An ongoing pull follows the finger; otherwise this move may start one.
                if (state == PULL_DOWN || state == PULL_UP || startPull(ev.getY()))
                    pull(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                break;
        }
        // Always true, so the rest of the gesture keeps coming here.
        return true;
    }

    /**
     * Starts a pull when idle, the finger moved past the touch slop, the content allows that
     * direction and a listener for it is set.
     */
    private boolean startPull(float y) {
        // Child 1 must implement OnViewPullEnableListener, or the cast below fails.
        if (state != IDLE || getChildCount() < 3)
            return false;
        float dy = y - downY;
        OnViewPullEnableListener content = (OnViewPullEnableListener) getChildAt(1);
        if (dy > touchSlop && null != onRefreshListener && content.isPullDownEnable()) {
            state = PULL_DOWN;
        } else if (dy < -touchSlop && null != onLoadMoreListener && content.isPullUpEnable()) {
            state = PULL_UP;
        } else {
            return false;
        }
        pull(y);
        return true;
    }

    /** Follows the finger at half its distance; the text says whether releasing will fire. */
    private void pull(float y) {
        // Half the finger's distance: a 200 px drag moves the views 100 px.
        int dy = (int) ((y - downY) / 2);
        if (state == PULL_DOWN) {
            // Clamped so moving back past the start point does not pull the other way.
            moveTo(Math.max(0, dy));
            showState(0, offset >= getChildAt(0).getMeasuredHeight() ? R.string.android_ptr_release_refresh : R.string.android_ptr_pull_down, false);
        } else {
            moveTo(Math.min(0, dy));
            showState(2, -offset >= getChildAt(2).getMeasuredHeight() ? R.string.android_ptr_release_load : R.string.android_ptr_pull_up, false);
        }
    }

    /** Past the header's (footer's) height the listener fires and the header stays shown. */
    private void release() {
        // The listeners are set here, because startPull checked them before entering the pull
        // state.
        if (state == PULL_DOWN && offset >= getChildAt(0).getMeasuredHeight()) {
            state = REFRESHING;
            // The header stays fully shown while refreshing.
            moveTo(getChildAt(0).getMeasuredHeight());
            showState(0, R.string.android_ptr_refreshing, true);
            onRefreshListener.onRefresh(this);
        } else if (state == PULL_UP && -offset >= getChildAt(2).getMeasuredHeight()) {
            state = LOADING;
            moveTo(-getChildAt(2).getMeasuredHeight());
            showState(2, R.string.android_ptr_loading, true);
            onLoadMoreListener.onLoadMore(this);
        } else if (state == PULL_DOWN || state == PULL_UP) {
            state = IDLE;
            moveTo(0);
        }
    }

    private void moveTo(int newOffset) {
        // Children are shifted by the difference, so offset must be updated after: going from 30
        // to 100 moves them 70 px.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).offsetTopAndBottom(newOffset - offset);
        offset = newOffset;
        invalidate();
    }

    /** Sets the text of the header (0) or footer (2) and shows its progress bar while running. */
    private void showState(int index, int textId, boolean running) {
        View view = getChildAt(index);
        ((TextView) view.findViewById(R.id.android_ptr_text)).setText(textId);
        view.findViewById(R.id.android_ptr_progress).setVisibility(running ? View.VISIBLE : View.GONE);
    }

    public interface OnRefreshListener {
        void onRefresh(PtrLayout ptrLayout);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(PtrLayout ptrLayout);
    }
}
