/*
 * Fixes the grid at three columns, so seven platforms fill rows of three, three and one.
 */
package com.ice.onekeyshare.themes.classic.port;

import com.ice.onekeyshare.themes.classic.PlatformPage;
import com.ice.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Platform cells in portrait: rows of three.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> cells) {
        super(page, cells, 3);
    }
}
