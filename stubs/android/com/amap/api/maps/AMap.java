// Stand-in for AMap's map object (AMap's map renderer cannot work here): a plain placeholder that draws nothing.
package com.amap.api.maps;

public class AMap {
}
