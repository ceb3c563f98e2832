/*
 * Landscape variant of PlatformPage. onCreate requests landscape orientation before the base
 * onCreate runs, and newAdapter supplies a PlatformPageAdapterLand for the platform cells.
 */
package com.ice.onekeyshare.themes.classic.land;

import com.ice.onekeyshare.OnekeyShareThemeImpl;
import com.ice.onekeyshare.themes.classic.PlatformPage;
import com.ice.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

    public PlatformPageLand(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        requestLandscapeOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> cells) {
        return new PlatformPageAdapterLand(this, cells);
    }

}
