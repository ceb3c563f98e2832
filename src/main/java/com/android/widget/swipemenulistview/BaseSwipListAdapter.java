/*
 * Base adapter for swipe-menu lists in which every position allows swiping.
 */
package com.android.widget.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

  public boolean getSwipEnableByPosition(int position){
    return true;
  }

}
