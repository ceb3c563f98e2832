/*
 * Integer pull-mode constants, values 3 through 6, taken by PtrExpandableListView.setMode,
 * including the parsed XML mode attribute.
 */
package com.android.widget.refresh;

public class Mode {
    public static final int REFRESH = 3; //支持下拉刷新

    public static final int BOTH = 4;    //支持上下拉刷新

    public static final int LOADING = 5; //支持上拉刷新

    public static final int DISABLE = 6; //上下都不支持
}
