// Stand-in for AMap's navigation exception (AMap's navigation SDK cannot work here).
package com.amap.api.navi;

public class AMapNaviException extends Exception {

    public AMapNaviException(String message) {
        super(message);
    }
}
