/*
 * All the work starts in the constructor. With coarse location permission and an enabled provider,
 * it reports the last known position at once, then asks for one fresh fix delivered on the main
 * looper. Each report overwrites the shared Location coordinates. When the stored user info has an
 * m_id, it also sends longitude and latitude to the server with a listener that ignores the
 * answer. Without permission or a provider nothing happens and no error is raised.
 */
package com.ixvonor.nightcolorhouse.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.android.net.OnHttpListener;
import com.android.utils.DataUtils;
import com.ixvonor.nightcolorhouse.bean.Location;
import com.ixvonor.nightcolorhouse.http.Member;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Locates the device once (last known position, then one fresh fix), keeps it in Location and
 * tells the server where a logged-in member is.
 */
public class LocationUtils implements LocationListener {
    private Context context;

    public LocationUtils(Context context) {
        // Keeps the application context, which later callbacks use to read user info without
        // holding the caller's screen.
        this.context = context.getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // true allows only enabled providers, and the empty Criteria lets the manager pick any of
        // them.
        String provider = manager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        android.location.Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            // Called directly so a cached position is usable before the fresh fix arrives, so a
            // member can be reported to the server twice.
            onLocationChanged(last);
        }
        manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        Location.getInstance().setLatitude(location.getLatitude());
        Location.getInstance().setLongitude(location.getLongitude());
        // Read again at each fix; with no m_id, only the local coordinates are stored.
        String m_id = new DataUtils().getInfo(context).get("m_id");
        if (m_id != null && m_id.length() > 0) {
            new Member().updateMemberLngLat(m_id, location.getLongitude() + "", location.getLatitude() + "", new OnHttpListener() {
                @Override
                public void onHttpSucceed(Response response, String result) {
                }

                @Override
                public void onHttpFailure(Request request, String errorMessage) {
                }
            });
        }
    }
}
