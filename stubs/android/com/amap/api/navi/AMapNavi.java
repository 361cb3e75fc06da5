// Stand-in for AMap's navigator (AMap's navigation SDK cannot work here): plans a straight route through the given points and reports on the main looper, like the SDK's callbacks.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static AMapNavi instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private AMapNaviPath naviPath;

    // Reports the start of the route: the first step's length and where it leads.
    private final Runnable naviReport = new Runnable() {
        @Override
        public void run() {
            int distance = naviPath.getStepLength(0);
            String next = naviPath.getWayPointIndex().length > 0 ? "途经点1" : "目的地";
            NaviInfo info = new NaviInfo(distance, next);
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onNaviInfoUpdate(info);
                listener.onGetNavigationText("开始导航，前方" + distance + "米到达" + next);
            }
        }
    };

    public static AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitNaviSuccess();
            }
        });
    }

    /** Packs the route preferences into one strategy number (the straight-line planner ignores it). */
    public int strategyConvert(boolean avoidCongestion, boolean avoidHighway, boolean avoidCost,
                               boolean prioritiseHighway, boolean multipleRoute) {
        return (avoidCongestion ? 1 : 0) | (avoidHighway ? 2 : 0) | (avoidCost ? 4 : 0)
                | (prioritiseHighway ? 8 : 0) | (multipleRoute ? 16 : 0);
    }

    /**
     * strategy is ignored and only the first from and to points are used, unlike the SDK, which
     * plans along roads by strategy.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        if (from.isEmpty() || to.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                        listener.onCalculateRouteFailure(-1);
                    }
                }
            });
            return false;
        }
        List<NaviLatLng> coords = new ArrayList<>();
        coords.add(from.get(0));
        int[] wayPointIndex = new int[wayPoints == null ? 0 : wayPoints.size()];
        for (int i = 0; i < wayPointIndex.length; i++) {
            wayPointIndex[i] = coords.size();
            coords.add(wayPoints.get(i));
        }
        coords.add(to.get(0));
        naviPath = new AMapNaviPath(coords, wayPointIndex);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                    listener.onCalculateRouteSuccess();
                }
            }
        });
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return naviPath;
    }

    /** Both modes start at the beginning of the planned route; false when no route is planned. */
    public boolean startNavi(int naviType) {
        if (naviPath == null) {
            return false;
        }
        // naviType is ignored and naviReport runs once, whereas the SDK keeps sending updates as
        // the trip advances and moves along the route in emulator mode.
        handler.removeCallbacks(naviReport);
        handler.post(naviReport);
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(naviReport);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        naviPath = null;
        instance = null;
    }
}
