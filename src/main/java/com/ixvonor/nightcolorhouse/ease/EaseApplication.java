/*
 * Starts EaseUI through BaseEaseUI with the application context when the app is created.
 */
package com.ixvonor.nightcolorhouse.ease;

import com.android.app.BaseApplication;

public class EaseApplication extends BaseApplication{
    @Override
    public void onCreate() {
        super.onCreate();
        BaseEaseUI.getInstance().initEaseUI(getApplicationContext());
    }
}
