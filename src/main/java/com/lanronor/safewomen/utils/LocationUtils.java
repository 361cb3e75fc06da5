/*
 * Runs continuous AMap location updates and reports each successful fix. The constructor registers
 * this object as the listener. startLocation applies the option settings and starts the client,
 * and destroyLocation stops and releases it. Each good fix saves latitude and longitude through
 * SharedPreferencesUtil. It then builds signed BaseParams with device data, adds the stored help
 * id when one exists, and sends them through RetrofitManager.updateInfo.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lanronor.safewomen.model.params.BaseParams;
import com.lanronor.safewomen.model.params.DeviceParams;
import com.lanronor.safewomen.net.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

public class LocationUtils implements AMapLocationListener {
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Reused for every callback and cleared each time, so no data carries over between fixes.
     */
    private Map<String, String> map = new HashMap<>();

    /**
     * Only the listener is set here; the options take effect when startLocation calls
     * getDefaultOption.
     */
    public LocationUtils(Context context) {
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
    }

    private AMapLocationClientOption getDefaultOption() {
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); //设置定位模式为高精度
        mLocationOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mLocationOption.setInterval(60000);//设置定位间隔为60秒
        mLocationOption.setNeedAddress(true);//设置返回逆地理地址信息
        mLocationOption.setOnceLocation(false);//设置为连续定位
        // setLocationProtocol is static, so the HTTP choice applies to every AMap client in the
        // process, not just this one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        return mLocationOption;
    }

    //开始定位
    public void startLocation() {
        // The options must be set before startLocation, or the client starts with its own
        // defaults.
        mLocationClient.setLocationOption(getDefaultOption());
        mLocationClient.startLocation();
    }

    /**
     * 销毁定位
     **/
    public void destroyLocation() {
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            // After this both fields are null, so startLocation cannot be called again on this
            // instance. A second destroyLocation does nothing.
            mLocationClient = null;
            mLocationOption = null;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A failed fix (error code other than 0) has no place: nothing is saved or reported.
        if (aMapLocation.getErrorCode() != 0) {
            return;
        }
        SharedPreferencesUtil.getInstance().saveLatitude(String.valueOf(aMapLocation.getLatitude()));
        SharedPreferencesUtil.getInstance().saveLongitude(String.valueOf(aMapLocation.getLongitude()));
        BaseParams baseParams = new BaseParams();
        initDeviceData(baseParams);
        map.clear();
        // The type 2 and id entries are sent only when a help id is stored; otherwise the update
        // carries an empty data map.
        if (!SharedPreferencesUtil.getInstance().getHelp().equals("")) {
            map.put("type", "2");
            map.put("id", SharedPreferencesUtil.getInstance().getHelp());
        }
        baseParams.setData(map);
        RetrofitManager.getmInstance().updateInfo(baseParams);
    }

    //准备数据
    public void initDeviceData(BaseParams params) {
        DeviceParams deviceParams = new DeviceParams();
        params.setDevice(deviceParams);
        // The sign is computed after the device is attached and before rest_version is set, so it
        // covers whatever paramsSign reads at that point.
        String methodSign = params.paramsSign();
        params.setSign(methodSign);
        params.setRest_version("1.0");
    }

}
