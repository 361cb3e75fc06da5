/*
 * Base for turn-by-turn driving screens built on the AMap navigation SDK, implementing both its
 * navigation and navigation-view callbacks. Subclasses create mAMapNaviView and mAMapNavi and fill
 * the start, end and way-point lists. Once the navigator reports that it is initialised, a drive
 * route over those lists is requested, and spoken guidance from the SDK is read aloud through
 * TtsManager. The activity registers with ActivityManager the same way BaseActivity does, and it
 * closes itself when navigation is cancelled.
 */
package com.lanronor.safewomen.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.lanronor.safewomen.utils.ActivityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 导航页面的基类：持有导航视图、导航对象、起终点和语音播报，子类负责创建视图和规划路线。
 */
public class BaseNaviAcitivty extends Activity implements AMapNaviListener, AMapNaviViewListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    protected TtsManager mTtsManager;
    // 起点、终点和途经点
    protected List<NaviLatLng> sList = new ArrayList<>();
    protected List<NaviLatLng> eList = new ArrayList<>();
    protected List<NaviLatLng> mWayPointList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.pushActivity(this);
        mTtsManager = new TtsManager(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The subclass creates the view, so it may still be null here; lifecycle calls are
        // forwarded only once it exists.
        if (mAMapNaviView != null) {
            mAMapNaviView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAMapNaviView != null) {
            mAMapNaviView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.popActivity(this);
    }

    @Override
    public void onInitNaviSuccess() {
        // sList and eList are read only here, so they must already be filled when this callback
        // arrives; a failed plan is reported through onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, 0);
    }

    @Override
    public void onInitNaviFailure() {
        Toast.makeText(this, "导航初始化失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCalculateRouteSuccess() {
    }

    @Override
    public void onCalculateRouteFailure(int errorInfo) {
        Toast.makeText(this, "路线规划失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onGetNavigationText(String text) {
        mTtsManager.speak(text);
    }

    @Override
    public void onArriveDestination() {
        mTtsManager.speak("已到达目的地");
    }

    @Override
    public void onNaviCancel() {
        finish();
    }

    /**
     * 导航语音播报，用系统的TextToSpeech朗读导航提示。
     */
    public static class TtsManager implements TextToSpeech.OnInitListener {
        private TextToSpeech tts;
        private boolean ready = false;

        public TtsManager(Context context) {
            // TextToSpeech starts asynchronously and reports back through onInit, with this object
            // as the listener.
            tts = new TextToSpeech(context, this);
        }

        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(Locale.CHINA);
                // Until this point speak drops its text silently, so any prompt sent before the
                // engine is ready is lost.
                ready = true;
            }
        }

        public void speak(String text) {
            if (ready) {
                // QUEUE_ADD plays each prompt after the ones still speaking instead of cutting
                // them off.
                tts.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
        }

        public void destroy() {
            // Cleared first, so that speak calls arriving after shutdown do nothing.
            ready = false;
            tts.stop();
            tts.shutdown();
        }
    }
}
