/*
 * Stand-in for the AMap location SDK (the phone's location fix): a fix as LocationManagerProxy
 * reports it, with the city and city code that the fix lies in.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String city;
    private final String cityCode;
    private final AMapLocException exception;

    AMapLocation(String provider, double latitude, double longitude, String city, String cityCode) {
        super(provider);
        setLatitude(latitude);
        setLongitude(longitude);
        setTime(System.currentTimeMillis());
        this.city = city;
        this.cityCode = cityCode;
        // Only successful fixes are ever reported, so the error code is always 0.
        this.exception = new AMapLocException(0);
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
