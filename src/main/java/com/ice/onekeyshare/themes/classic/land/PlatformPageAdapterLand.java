/*
 * Gives the grid as many columns as there are platforms, so all cells share one row; five
 * platforms make five columns.
 */
package com.ice.onekeyshare.themes.classic.land;

import com.ice.onekeyshare.themes.classic.PlatformPage;
import com.ice.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Platform cells in landscape: all in one row.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells, cells.size());
    }
}
