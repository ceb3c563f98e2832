package com.android.widget.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of a ListAdapter as a child, for lists inside scroll views.
 * Vertical unless the layout gives an orientation; rebuilt whenever the adapter's data changes.
 */
public class LinearListView extends LinearLayout {
    private ListAdapter adapter;
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout is horizontal by default, so vertical is set only when the layout gives no
        // orientation. attrs must not be null here.
        if (null == attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation"))
            setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps a replaced adapter from still triggering rebuilds.
        if (null != this.adapter)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (null != adapter)
            adapter.registerDataSetObserver(observer);
        rebuild();
    }

    /**
     * Rows get the listener over any click listener their adapter gave them.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        // Rebuilt so the rows already shown get the listener too.
        rebuild();
    }

    /**
     * The view is shown while the adapter has no rows and hidden otherwise.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        rebuild();
    }

    /**
     * Rows are handed their old views to reuse, as a ListView does, so what a row holds stays.
     */
    private void rebuild() {
        // The children are saved before removal so they can be offered to the adapter for reuse.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++)
            old[i] = getChildAt(i);
        removeAllViews();
        int count = null == adapter ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            // Reuse is allowed only with one view type; otherwise the old view at this index may
            // not fit row i.
            View convert = i < old.length && adapter.getViewTypeCount() == 1 ? old[i] : null;
            final View view = adapter.getView(i, convert, this);
            if (null != onItemClickListener) {
                // Set after getView so it replaces any listener the adapter put on the row.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is read at click time from the current adapter.
                        onItemClickListener.onItemClick(LinearListView.this, view, position, adapter.getItemId(position));
                    }
                });
            }
            addView(view);
        }
        if (null != emptyView)
            emptyView.setVisibility(count == 0 ? VISIBLE : GONE);
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }
}
