/*
 * Callback contract that receives the position of a clicked item.
 */
package com.android.widget.banner.listener;

public interface OnItemClickListener {
    public void onItemClick(int position);
}
