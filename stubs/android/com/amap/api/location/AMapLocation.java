// Stand-in for AMap's location result (AMap's location SDK cannot work here): an android Location.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
