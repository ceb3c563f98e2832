/*
 * Adds spacing between RecyclerView items in either a linear or a grid/staggered layout. Each
 * constructor sets only one of the two mode fields, so getItemOffsets applies the linear rule or
 * the grid rule, never both. Spacing is written into the item's offset Rect.
 */
package com.android.widget.recycler;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public enum GridSpaceMode {
        GridVerticalSpace,
        GridHorizontalSpace,
        StaggeredSpace,
    }

    public enum LinearSpaceMode {
        LinearVertacalSpace,
        LinearHorizontalSpace
    }

    private GridSpaceMode gridSpaceMode;
    private LinearSpaceMode linearSpaceMode;
    /**
     * Spacing in pixels, used by every mode.
     */
    private int space = 0;
    /**
     * Must be positive in grid modes, because GridHorizontalSpace divides by it with %.
     */
    private int spanCount = 1;

    public SpaceItemDecoration(GridSpaceMode gridSpaceMode, int spanCount, int space) {
        this.space = space;
        this.spanCount = spanCount;
        this.gridSpaceMode = gridSpaceMode;
    }

    public SpaceItemDecoration(LinearSpaceMode linearSpaceMode, int space) {
        this.space = space;
        this.linearSpaceMode = linearSpaceMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter().getItemCount();
        int position = parent.getChildPosition(view);
        // An empty adapter gives 0 here instead of -1.
        int lastChildPosition = (count == 0) ? 0 : count - 1;
        if (linearSpaceMode != null) {
            switch (linearSpaceMode) {
                case LinearVertacalSpace:
                    // The last item gets no trailing space, so spacing falls only between items:
                    // with 3 items, positions 0 and 1 get bottom = space.
                    if (position != lastChildPosition) {
                        outRect.bottom = space;
                    }
                    break;
                case LinearHorizontalSpace:
                    if (position != lastChildPosition) {
                        outRect.right = space;
                    }
                    break;
            }
        }

        if (gridSpaceMode != null) {
            switch (gridSpaceMode) {
                case GridHorizontalSpace:
                    // position % spanCount is the column; the last column gets no right space:
                    // with spanCount 3, position 5 → 5 % 3 = 2, so it gets none.
                    if (position % spanCount != spanCount - 1) {
                        outRect.right = space;
                    }
                    break;
                case GridVerticalSpace:
                    // Rows after the first get a top offset: with spanCount 3, positions 0–2 get
                    // none, and position 3 gets space + 2.
                    if (position >= spanCount) {
                        outRect.top = space + 2;
                    }
                    break;
                case StaggeredSpace:
                    // Half the space on each side, so two neighbouring items add up to one full
                    // space between them; only position 0 also gets a top offset.
                    outRect.left = space / 2;
                    outRect.right = space / 2;
                    outRect.bottom = space;
                    if (parent.getChildPosition(view) == 0) {
                        outRect.top = space;
                    }
                    break;
            }
        }
    }
}
