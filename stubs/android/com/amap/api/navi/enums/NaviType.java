// Stand-in for AMap's navigation modes (AMap's navigation SDK cannot work here).
package com.amap.api.navi.enums;

public class NaviType {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;
}
