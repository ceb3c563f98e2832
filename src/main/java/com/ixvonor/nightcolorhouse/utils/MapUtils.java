/*
 * Copies each entry as String.valueOf its value, so a null value becomes the text "null". A null
 * map gives an empty result, and the result is logged.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a third-party profile map into plain strings.
 */
public class MapUtils {

    public Map<String, String> fromHashMap(HashMap<String, Object> hashMap) {
        Map<String, String> map = new HashMap<>();
        if (hashMap != null) {
            for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
                map.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Log.i("RRL", "fromHashMap:" + map);
        return map;
    }
}
