package com.android.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed behind one row of a SwipeMenuListView, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        // Returns the list itself; a row reads it once, when it builds its buttons.
        return menuItems;
    }
}
