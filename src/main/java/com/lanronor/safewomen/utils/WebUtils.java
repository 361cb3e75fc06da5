/*
 * Routes a link string to an in-app screen, like the push receiver's routing. http and https links
 * open WebViewActivity, or, with a=emergency, first fetch the emergency record; safelady links go
 * by host; web links open their url parameter; tel and unknown schemes do nothing. No
 * FLAG_ACTIVITY_NEW_TASK is set, so the context passed in should be an Activity. The singleton
 * keeps the last context and a reusable parameter map, and the emergencyInfo callback reads that
 * context when the response arrives.
 */
package com.lanronor.safewomen.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.lanronor.safewomen.activity.NavigationActivity;
import com.lanronor.safewomen.activity.WebViewActivity;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class WebUtils {
    /**
     * Reused for every emergencyInfo request and cleared first, so it carries only the id of the
     * latest request.
     */
    private Map<String, String> mBaseMap = new LinkedHashMap<>();
    private static WebUtils webUtils = null;
    /**
     * Overwritten on every getyiHuBangUrl call; a pending emergencyInfo callback starts its
     * activity with whichever context was stored last.
     */
    private Context context;


    private static final String SAFELADY = "safelady";
    private static final String http = "http";
    private static final String https = "https";
    private static final String TEL = "tel";
    private static final String WEBURL = "web";
    private static final String EMERGENCYMAP = "emergency_map";

    public static WebUtils getInstance() {
        if (webUtils == null) {
            webUtils = new WebUtils();

        }
        return webUtils;
    }

    public void getyiHuBangUrl(String yiHuBangUrl, Context context){

        this.context = context;
        // Null or empty input returns before any parsing.
        if (yiHuBangUrl == null || yiHuBangUrl.equals("")) {
            return;
        }

        Intent intent = new Intent();
        Uri uri = Uri.parse(yiHuBangUrl);

        if (uri.getScheme().equals(http)){
            String a = uri.getQueryParameter("a");
            if ("emergency".equals(a)){
                emergencyInfo(uri.getQueryParameter("id"));


            } else {
                intent.putExtra("url", yiHuBangUrl);
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent);
            }
            // Each scheme branch returns, so at most one branch runs.
            return;
        }

        if (uri.getScheme().equals(https)) {
            String a = uri.getQueryParameter("a");
            if ("emergency".equals(a)){
                emergencyInfo(uri.getQueryParameter("id"));

            } else {
                intent.putExtra("url", yiHuBangUrl);
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent);
            }
            return;
        }


        if (uri.getScheme().equals(SAFELADY)) {
            //  uri:  safelady://web?url=value
            // uri:safelady://emergency_map?emergency_id=1
            if (uri.getHost().equals(WEBURL)) {
                intent.putExtra("url", uri.getQuery().substring(4));
                intent.setClass(context, WebViewActivity.class);
                context.startActivity(intent);
            } else {
                switch (uri.getHost()) {
                    case EMERGENCYMAP:
                        intent.putExtra("emergency_id", uri.getQueryParameter("emergency_id"));
                        intent.setClass(context, NavigationActivity.class);
                        context.startActivity(intent);
                        break;
                    // Unlike the push receiver, an unknown safelady host does nothing here.
                    default:
                        break;
                }
            }
            return;
        }

        if (uri.getScheme().equals(TEL)) {
            // tel links are ignored here
            return;
        }

        // Last recognised scheme; any scheme not matched here or above leaves the method without
        // starting anything.
        if (uri.getScheme().equals(WEBURL)) {
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setClass(context, WebViewActivity.class);
            context.startActivity(intent);
            return;
        }

    }

    /**
     * The same request as the receiver's version, except that the parameter map is the shared
     * field and NavigationActivity starts without FLAG_ACTIVITY_NEW_TASK.
     */
    private void emergencyInfo(final String id){
        mBaseMap.clear();
        mBaseMap.put("id",id);
        SubscriberOnNextListener getEmergencyInfo = new SubscriberOnNextListener<NavigationBean>() {
            @Override
            public void onNext(NavigationBean navigationBean) {
                Intent intent = new Intent();
                Gson gson = new Gson();
                intent.putExtra("emergency_id",id);
                intent.putExtra("navigationBean",gson.toJson(navigationBean));
                intent.setClass(context, NavigationActivity.class);
                context.startActivity(intent);
            }
        };
        RetrofitManager.getmInstance().getEmergencyInfo(new ProgressSubscriber<NavigationBean>(getEmergencyInfo, context),mBaseMap);
    }
}
