// Stand-in for AMap's navigation progress (AMap's navigation SDK cannot work here).
package com.amap.api.navi.model;

public class NaviInfo {
    private final int curStepRetainDistance;
    private final String nextRoadName;

    public NaviInfo(int curStepRetainDistance, String nextRoadName) {
        this.curStepRetainDistance = curStepRetainDistance;
        this.nextRoadName = nextRoadName;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }
}
