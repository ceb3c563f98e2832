/*
 * Holds one shared latitude and longitude pair, created on first use by getInstance. Both values
 * read 0.0 until a setter runs.
 */
package com.ixvonor.nightcolorhouse.bean;

/**
 * The device's last known position, filled by LocationUtils.
 */
public class Location {
    private static Location instance;
    private double latitude;
    private double longitude;

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized Location getInstance() {
        if (instance == null) {
            instance = new Location();
        }
        return instance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
