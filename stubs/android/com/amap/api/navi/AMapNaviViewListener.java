// Stand-in for AMap's navigation view callback (AMap's navigation SDK cannot work here).
package com.amap.api.navi;

/**
 * AMap's interface declares more callbacks.
 */
public interface AMapNaviViewListener {
    void onNaviCancel();
}
