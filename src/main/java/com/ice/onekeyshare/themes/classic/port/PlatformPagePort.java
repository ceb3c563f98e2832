/*
 * Portrait variant of PlatformPage. onCreate requests portrait orientation before the base
 * onCreate runs, and newAdapter supplies a PlatformPageAdapterPort for the platform cells.
 */
package com.ice.onekeyshare.themes.classic.port;

import com.ice.onekeyshare.OnekeyShareThemeImpl;
import com.ice.onekeyshare.themes.classic.PlatformPage;
import com.ice.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        requestPortraitOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
        return new PlatformPageAdapterPort(this, cells);
    }

}
