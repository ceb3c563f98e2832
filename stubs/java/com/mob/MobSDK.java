package com.mob;

import android.content.Context;

/**
 * Stand-in for the Mob SDK init that ShareSDK needs: the stand-in's platforms need no app key, so
 * there is nothing to set up and any number of calls is fine.
 */
public class MobSDK {

    /**
     * All three arguments are ignored. The real init records the app key and secret for later
     * ShareSDK calls.
     */
    public static void init(Context context, String appKey, String appSecret) {
    }
}
