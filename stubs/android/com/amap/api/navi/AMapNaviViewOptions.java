// Stand-in for AMap's navigation view options (AMap's navigation SDK cannot work here): only the layout switch (the exit button) is drawn by the stand-in view.
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean autoChangeZoom = true;
    private boolean layoutVisible = true;
    private boolean trafficLine = true;
    private boolean trafficBarEnabled = true;

    public void setAutoChangeZoom(boolean autoChangeZoom) {
        this.autoChangeZoom = autoChangeZoom;
    }

    public void setLayoutVisible(boolean layoutVisible) {
        this.layoutVisible = layoutVisible;
    }

    public boolean isLayoutVisible() {
        return layoutVisible;
    }

    public void setTrafficLine(boolean trafficLine) {
        this.trafficLine = trafficLine;
    }

    public void setTrafficBarEnabled(boolean trafficBarEnabled) {
        this.trafficBarEnabled = trafficBarEnabled;
    }
}
