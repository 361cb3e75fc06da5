// Stand-in for AMap's route overlay (AMap's map renderer cannot work here): there is no map to draw the route on.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
    }

    public void setTrafficLine(boolean trafficLine) {
    }

    public void setWidth(float width) throws AMapNaviException {
    }

    /**
     * Draws nothing, unlike AMap's overlay, which draws the route.
     */
    public void addToMap(int[] colors, int[] wayPointIndex) {
    }
}
