/*
 * Single-method callback that receives a SwipeMenu through create.
 */
package com.android.widget.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);

}
