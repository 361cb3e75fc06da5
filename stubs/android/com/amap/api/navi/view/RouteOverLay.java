// Stand-in for AMap's route overlay (AMap's navigation SDK cannot work here): puts a planned route onto the stand-in map as one line.
package com.amap.api.navi.view;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private float width = 20;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setTrafficLine(boolean trafficLine) {
        // The stand-in has no traffic data: the route is always drawn in one colour.
    }

    public void setWidth(float width) throws AMapNaviException {
        if (width <= 0) {
            throw new AMapNaviException("线宽必须大于0");
        }
        this.width = width;
    }

    /** Draws the route in the first colour (the stand-in has no traffic data) and marks the way points. */
    public void addToMap(int[] colors, int[] wayPointIndex) {
        map.addLine(path.getCoordList(), width, colors[0], wayPointIndex);
    }
}
