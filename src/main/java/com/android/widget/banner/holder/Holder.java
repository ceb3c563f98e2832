/*
 * Contract for a view holder: createView builds the view, and UpdateUI binds the item at a
 * position to it.
 */
package com.android.widget.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    public View createView(Context context);
    public void UpdateUI(Context context, int position, T data);
}
