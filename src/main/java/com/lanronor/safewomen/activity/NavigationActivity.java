/*
 * Guides the user by car, through AMap navigation, to the last reported location of the emergency
 * whose id comes in the intent. onCreate reads the id and a JSON NavigationBean, starts fetching
 * the emergency contacts, binds views, and configures the navi view. It also fills the start list
 * with the stored own location and the end list with the emergency's last latitude and longitude.
 * The SDK then calls onInitNaviSuccess, which plans a driving route; onCalculateRouteSuccess draws
 * it. Tapping the start panel switches the header and begins GPS navigation. Refresh fetches the
 * emergency again and plans a new route, which navigation then follows. Popups for the emergency's
 * voices and its contacts open and close on string flags, and onDestroy releases the navi view,
 * navigation, speech and popups.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviException;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseNaviAcitivty;
import com.lanronor.safewomen.model.bean.EmergencyContactBean;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;
import com.lanronor.safewomen.utils.DataUtil;
import com.lanronor.safewomen.utils.IntentUtils;
import com.lanronor.safewomen.utils.SharedPreferencesUtil;
import com.lanronor.safewomen.views.NavigationPopWindow;
import com.lanronor.safewomen.views.VoicePopWindow;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NavigationActivity extends BaseNaviAcitivty {

    private AutoRelativeLayout arl_one_navigation;

    private ImageView img_call_he;

    private ImageView img_call_1101;
    private ImageView img_help_call;
    private TextView tv_get_into;
    private ImageView img_voice_play1;
    /**
     * Each of these three flags is "0" while its popup is closed and "1" while it is open; each
     * button flips only its own flag.
     */
    private String help_call = "0";
    private String voice_play1 = "0";
    private String voice_play2 = "0";
    private TextView tv_rice;
    private TextView tv_road_name;
    private ImageView img_refresh;
    private NavigationPopWindow navigationPopWindow;
    private VoicePopWindow voicePopWindow;
    private AutoRelativeLayout arl_img_top;
    private AutoRelativeLayout arl_head_top;
    private ImageView img_voice_play2;
    private ImageView img_call_1102;
    // 网络请求参数
    private Map<String, String> mBaseMap = new LinkedHashMap<>();
    /**
     * Taken from the "emergency_id" extra in onCreate and sent as the id of both requests.
     */
    private String id = null;
    private NavigationBean navigationBean;
    private List<EmergencyContactBean> emergencyContactBeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it runs ahead of anything the base activity does on
        // creation.
        DataUtil.appDate("Navigate_View");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        Gson gson = new Gson();
        Intent i = getIntent();
        id = i.getStringExtra("emergency_id");
        // The bean arrives as a JSON string extra, and the TypeToken gives Gson the target type to
        // rebuild it.
        navigationBean = gson.fromJson(i.getStringExtra("navigationBean"), new TypeToken<NavigationBean>() {
        }.getType());
        // Only starts the request; emergencyContactBeen is filled later, when the response
        // arrives.
        emergencyContact();
        // initViews must run before initNavigation, because it assigns mAMapNaviView, which
        // initNavigation uses at once.
        initViews();
        initNavigation(savedInstanceState);
        initListener();


    }

    private void initNavigation(Bundle savedInstanceState) {
        // The saved state is passed to the navi view's own onCreate before its options are read or
        // changed.
        mAMapNaviView.onCreate(savedInstanceState);
        AMapNaviViewOptions viewOptions = mAMapNaviView.getViewOptions();
        viewOptions.setAutoChangeZoom(true);//动态放大/缩小地图
        // Hides the SDK's built-in navigation layout, so only this activity's own views show
        // distance, road name and buttons.
        viewOptions.setLayoutVisible(false);
        viewOptions.setTrafficLine(false);//是否显示路况
        viewOptions.setTrafficBarEnabled(false);//是否显示路况条
        mAMapNaviView.setViewOptions(viewOptions);
        // Registering this activity as the listener is what makes the SDK call onInitNaviSuccess,
        // onCalculateRouteSuccess and onNaviInfoUpdate below.
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        mAMapNavi.addAMapNaviListener(this);

        // 地图信息
        NaviLatLng mEndLatlng = new NaviLatLng(
                Double.parseDouble(navigationBean.getEmergency_info().getLast_lat()),
                Double.parseDouble(navigationBean.getEmergency_info().getLast_lng()));
        // The start point is parsed from the latitude and longitude strings saved in
        // SharedPreferencesUtil; Double.parseDouble throws if either is null or not numeric.
        NaviLatLng mStartLatlng = new NaviLatLng(
                Double.parseDouble(SharedPreferencesUtil.getInstance().getLatitude())
                , Double.parseDouble(SharedPreferencesUtil.getInstance().getLongtude()));
        // 规划道路
        sList.add(mStartLatlng);
        eList.add(mEndLatlng);

        mAMapNaviView.setAMapNaviViewListener(this);
    }

    private void initViews() {
        arl_head_top = (AutoRelativeLayout) findViewById(R.id.arl_head_top);
        arl_one_navigation = (AutoRelativeLayout) findViewById(R.id.arl_one_navigation);
        arl_img_top = (AutoRelativeLayout) findViewById(R.id.arl_img_top);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        tv_rice = (TextView) findViewById(R.id.tv_rice);
        tv_road_name = (TextView) findViewById(R.id.tv_road_name);
        tv_get_into = (TextView) findViewById(R.id.tv_get_into);
        img_voice_play1 = (ImageView) findViewById(R.id.img_voice_play1);
        img_call_he = (ImageView) findViewById(R.id.img_call_he);
        img_call_1101 = (ImageView) findViewById(R.id.img_call_1101);
        img_help_call = (ImageView) findViewById(R.id.img_help_call);
        mAMapNaviView = (AMapNaviView) findViewById(R.id.navi_view);
        img_voice_play2 = (ImageView) findViewById(R.id.img_voice_play2);
        img_call_1102 = (ImageView) findViewById(R.id.img_call_1102);
    }

    private void initListener() {
        img_call_1101.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both 110 buttons do the same thing; the second one is only made visible once
                // navigation has started.
                IntentUtils.getInstance().call110(NavigationActivity.this);
            }
        });
        img_call_1102.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.getInstance().call110(NavigationActivity.this);
            }
        });
        img_call_he.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the number from the current navigationBean, so after a refresh it dials
                // the mobile from the latest data.
                IntentUtils.getInstance().callPhone(NavigationActivity.this, navigationBean.getEmergency_info().getMobile());
            }
        });

        img_voice_play1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voice_play1.equals("0")) {
                    voice_play1 = "1";
                    img_voice_play1.setBackgroundColor(Color.WHITE);
                    img_voice_play1.setImageResource(R.mipmap.close_icon);
                    // One VoicePopWindow is shared by both voice buttons and built only once, from
                    // the voices known at that moment; a later refresh does not rebuild it.
                    if (voicePopWindow == null) {
                        voicePopWindow = new VoicePopWindow(NavigationActivity.this, navigationBean.getEmergency_voices());
                    }
                    voicePopWindow.showAsDropDown(img_voice_play1);
                } else {
                    voice_play1 = "0";
                    img_voice_play1.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img_voice_play1.setImageResource(R.mipmap.voice_play);
                    // Closing both hides the popup and stops any playback its adapter started.
                    voicePopWindow.dismiss();
                    voicePopWindow.popVoiceAdapter.stopVoice();
                }
            }
        });
        img_voice_play2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voice_play2.equals("0")) {
                    voice_play2 = "1";
                    img_voice_play2.setBackgroundColor(Color.WHITE);
                    img_voice_play2.setImageResource(R.mipmap.close_icon);
                    if (voicePopWindow == null) {
                        voicePopWindow = new VoicePopWindow(NavigationActivity.this, navigationBean.getEmergency_voices());
                    }
                    voicePopWindow.showAsDropDown(img_voice_play2);
                } else {
                    voice_play2 = "0";
                    img_voice_play2.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img_voice_play2.setImageResource(R.mipmap.voice_play);
                    voicePopWindow.dismiss();
                    voicePopWindow.popVoiceAdapter.stopVoice();
                }
            }
        });
        img_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true so the new data also replaces the route and navigation resumes on
                // it.
                emergencyInfo(true);
            }
        });

        arl_one_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the navigating layout; hiding arl_one_navigation is what
                // onCalculateRouteSuccess later checks to tell that navigation is under way.
                arl_img_top.setVisibility(View.GONE);
                arl_head_top.setVisibility(View.VISIBLE);
                img_voice_play2.setVisibility(View.VISIBLE);
                img_call_1102.setVisibility(View.VISIBLE);
                arl_one_navigation.setVisibility(View.GONE);
                img_refresh.setVisibility(View.VISIBLE);
                // 开始导航
                mAMapNavi.startNavi(NaviType.GPS);
            }
        });
        img_help_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (help_call.equals("0")) {  //打开
                    help_call = "1";
                    img_help_call.setBackgroundColor(Color.WHITE);
                    img_help_call.setImageResource(R.mipmap.close_icon);
                    // The popup is built on each open, from the contact list held then. If the
                    // contact response has not arrived yet, that list is null and shows no one.
                    navigationPopWindow = new NavigationPopWindow(NavigationActivity.this, emergencyContactBeen);
                    navigationPopWindow.showAsDropDown(img_help_call);
                } else {   //关闭
                    help_call = "0";
                    img_help_call.setBackgroundColor(Color.argb(0, 255, 255, 255));
                    img_help_call.setImageResource(R.mipmap.help_call);
                    // Closing dismisses the popup built when it was last opened.
                    navigationPopWindow.dismiss();
                }
            }
        });

    }

    /**
     * When b is true, this also stops navigation, rebuilds the start and end points from the new
     * data and plans the route again; onCalculateRouteSuccess then restarts GPS navigation. When b
     * is false, it only replaces navigationBean.
     */
    private void emergencyInfo(final boolean b) {
        // Cleared first, because emergencyContact fills the same map.
        mBaseMap.clear();
        mBaseMap.put("id", id);
        SubscriberOnNextListener getEmergencyInfo = new SubscriberOnNextListener<NavigationBean>() {
            @Override
            public void onNext(final NavigationBean subjects) {
                navigationBean = subjects;
                if (b) {
                    // The running navigation is stopped and both point lists are emptied, so the
                    // new plan has exactly one start and one end.
                    mAMapNavi.stopNavi();
                    eList.clear();
                    sList.clear();
                    NaviLatLng mEndLatlng = new NaviLatLng(
                            Double.parseDouble(subjects.getEmergency_info().getLast_lat()),
                            Double.parseDouble(subjects.getEmergency_info().getLast_lng()));
                    NaviLatLng mStartLatlng = new NaviLatLng(
                            Double.parseDouble(SharedPreferencesUtil.getInstance().getLatitude())
                            , Double.parseDouble(SharedPreferencesUtil.getInstance().getLongtude()));
                    sList.add(mStartLatlng);
                    eList.add(mEndLatlng);
                    // Calling onInitNaviSuccess directly reuses it to plan the route again from
                    // the refilled lists, without initializing the SDK again.
                    onInitNaviSuccess();
                }
            }
        };
        RetrofitManager.getmInstance().getEmergencyInfo(new ProgressSubscriber(getEmergencyInfo, this), mBaseMap);
    }

    private void emergencyContact() {
        mBaseMap.clear();
        mBaseMap.put("id", id);
        SubscriberOnNextListener getEmergencyContact = new SubscriberOnNextListener<List<EmergencyContactBean>>() {
            @Override
            public void onNext(final List<EmergencyContactBean> subjects) {
                // Stays null until this arrives, so a contact popup opened before then is built
                // from null.
                emergencyContactBeen = subjects;
            }
        };
        RetrofitManager.getmInstance().getEmergencyContact(new ProgressSubscriber(getEmergencyContact, this), mBaseMap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view, the navigation and speech are released in turn once the base class has run its
        // own onDestroy.
        mAMapNaviView.onDestroy();
        // 停止导航
        mAMapNavi.stopNavi();
        // 结束导航
        mAMapNavi.destroy();
        // 销毁语音
        mTtsManager.destroy();
        // A voice popup may still be playing, so playback is stopped as it is dismissed.
        if (voicePopWindow != null) {
            voicePopWindow.popVoiceAdapter.stopVoice();
            voicePopWindow.dismiss();
        }
        if (navigationPopWindow != null) {
            navigationPopWindow.dismiss();
        }

    }

    @Override
    public void onInitNaviSuccess() {
        // Stays 0 if strategyConvert throws, and the route is then planned with strategy 0.
        int strategy = 0;
        try {
            // 驾车路径规划策略：躲避拥堵
            strategy = mAMapNavi.strategyConvert(true, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Plans a driving route from the one point in sList to the one in eList, passing along the
        // base class's way point list.
        mAMapNavi.calculateDriveRoute(sList, eList, mWayPointList, strategy);
    }

    @Override
    public void onCalculateRouteSuccess() {

        // The overlay is drawn on the navi view's own map, using the path the SDK has just
        // calculated.
        RouteOverLay routeOverlay = new RouteOverLay(mAMapNaviView.getMap(), mAMapNavi.getNaviPath(), this);

        routeOverlay.setTrafficLine(false);
        try {
            routeOverlay.setWidth(30);
        } catch (AMapNaviException e) {
            e.printStackTrace();
        }
        // Ten slots, of which only the first five are set; the rest stay 0, which as an ARGB color
        // is fully transparent.
        int[] traffics = new int[10];
        traffics[0] = Color.argb(255, 25, 209, 63);
        traffics[1] = Color.RED;
        traffics[2] = Color.BLUE;
        traffics[3] = Color.YELLOW;
        traffics[4] = Color.GRAY;

        routeOverlay.addToMap(traffics, mAMapNavi.getNaviPath().getWayPointIndex());
        // Shown only once a route has been drawn.
        tv_get_into.setVisibility(View.VISIBLE);
        // A route planned again by refresh while navigating: GPS navigation goes on along it.
        if (arl_one_navigation.getVisibility() == View.GONE) {
            mAMapNavi.startNavi(NaviType.GPS);
        }
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviinfo) {
        // Shows the distance left on the current step as a number before "米后", e.g. 350 gives
        // "350米后", and the next road's name below it.
        tv_rice.setText(naviinfo.getCurStepRetainDistance() + "米后");
        tv_road_name.setText(naviinfo.getNextRoadName());
    }
}
