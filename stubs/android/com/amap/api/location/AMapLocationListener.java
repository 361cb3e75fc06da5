// Stand-in for AMap's location callback (AMap's location SDK cannot work here).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation aMapLocation);
}
