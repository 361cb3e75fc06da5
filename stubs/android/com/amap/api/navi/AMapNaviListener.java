// Stand-in for AMap's navigation callbacks (AMap's navigation SDK cannot work here): the ones this app's screens implement.
package com.amap.api.navi;

import com.amap.api.navi.model.NaviInfo;

public interface AMapNaviListener {
    void onInitNaviSuccess();

    void onInitNaviFailure();

    void onCalculateRouteSuccess();

    void onCalculateRouteFailure(int errorInfo);

    void onNaviInfoUpdate(NaviInfo naviInfo);

    void onGetNavigationText(String text);

    void onArriveDestination();
}
