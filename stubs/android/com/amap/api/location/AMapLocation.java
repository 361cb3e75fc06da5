// Stand-in for AMap's location result (AMap's location SDK cannot work here): an android Location, or a failed fix with its error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    /** A failed fix: no place, only why (0 means success). */
    public AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
