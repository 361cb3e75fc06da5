/*
 * A callback that hands one AMap location result to its implementer.
 */
package com.lanronor.safewomen.utils;

import com.amap.api.location.AMapLocation;

public interface AMapContent {
    void content(AMapLocation msg);
}
