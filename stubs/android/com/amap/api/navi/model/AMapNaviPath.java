// Stand-in for AMap's planned route (AMap's navigation SDK cannot work here): straight steps from the start through the way points to the end.
package com.amap.api.navi.model;

import java.util.List;

public class AMapNaviPath {
    private static final double EARTH_RADIUS = 6371000;
    private final List<NaviLatLng> coordList;
    private final int[] wayPointIndex;

    public AMapNaviPath(List<NaviLatLng> coordList, int[] wayPointIndex) {
        this.coordList = coordList;
        this.wayPointIndex = wayPointIndex;
    }

    public List<NaviLatLng> getCoordList() {
        return coordList;
    }

    public int[] getWayPointIndex() {
        return wayPointIndex;
    }

    /** Length in metres of step i (coordList[i] to coordList[i + 1]), by the haversine formula. */
    public int getStepLength(int i) {
        NaviLatLng a = coordList.get(i);
        NaviLatLng b = coordList.get(i + 1);
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }
}
