// Stand-in for AMap's navigation view options (AMap's map renderer cannot work here): the stand-in view has nothing to set.
package com.amap.api.navi;

/**
 * Setters drop their values, while AMap applies them.
 */
public class AMapNaviViewOptions {

    public void setAutoChangeZoom(boolean autoChangeZoom) {
    }

    public void setLayoutVisible(boolean layoutVisible) {
    }

    public void setTrafficLine(boolean trafficLine) {
    }

    public void setTrafficBarEnabled(boolean trafficBarEnabled) {
    }
}
