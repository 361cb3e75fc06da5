/*
 * Handles push broadcasts: for action 10001 it reads the raw payload bytes, picks out a url entry,
 * and either routes that link to a screen or just brings the app forward. getYiHuBangUrl chooses
 * by URI scheme and host between WebViewActivity, NavigationActivity, a network lookup through
 * emergencyInfo, doing nothing, or startApp. onReceive must run before emergencyInfo's callback,
 * because the callback starts activities with the context field stored there. Every activity start
 * adds FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
 * non-Activity context such as a receiver's. The static helpers inspect running processes or
 * activity records to judge foreground state.
 */
package com.lanronor.safewomen.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.lanronor.safewomen.activity.NavigationActivity;
import com.lanronor.safewomen.activity.WebViewActivity;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.net.RetrofitManager;
import com.lanronor.safewomen.net.subscribers.ProgressSubscriber;
import com.lanronor.safewomen.net.subscribers.SubscriberOnNextListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushSafeWomenReceiver extends BroadcastReceiver{
    /**
     * Set on every onReceive and read later by the emergencyInfo callback, so it holds the context
     * of the most recent broadcast.
     */
    private Context context;
    private Gson gson = new Gson();
    private String cid;
    private String SAFELADY = "safelady";
    private String http = "http";
    private String https = "https";
    private String TEL = "tel";
    private String WEBURL = "web";
    /**
     * Only this constant is final, which makes it a constant expression that can be a case label
     * in the switch on the host.
     */
    private final String EMERGENCYMAP = "emergency_map";


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Bundle bundle = intent.getExtras();
            // Only the 10001 action is handled; any other action value reaches the default branch
            // and is ignored.
            switch (bundle.getInt("action")) {

                // message payload delivered by the push service
                case 10001:
                    // 获取透传数据
                    byte[] payload = bundle.getByteArray("payload");

                    if (payload != null) {
                        // The bytes are decoded with the platform default charset.
                        String data = new String(payload);
                        String content = data.replaceAll("[{}]","") ;
                        String [] arrayStr = content.split(",");
                        List<String> list = Arrays.asList(arrayStr);
                        String urlEntry = "";
                        // The loop does not stop at a match, so when several trimmed entries start
                        // with url, the last one wins.
                        for (int i=0;i<list.size();i++) {
                            String entry = list.get(i).trim();
                            if (entry.startsWith("url")) {
                                urlEntry = entry;
                            }
                        }
                        // no url value: just bring the app to the front
                        if (urlEntry.trim().length() <= 4) {
                            startApp(context);
                        } else {
                            String url = urlEntry.substring(4);
                            getYiHuBangUrl(url,context);

                        }

                        Log.d("GetuiSdkDemo", "Got Payload:" + data);

                    }
                    break;
                default:
                    break;
            }
    }

    public void getYiHuBangUrl(String url,Context context){

        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        Log.e("error=======",  uri.getScheme());

        if (uri.getScheme().equals(http)){
            String a = uri.getQueryParameter("a");
            if ("emergency".equals(a)){
                emergencyInfo(uri.getQueryParameter("id"));
            } else {
                intent.putExtra("url", url);
                intent.setClass(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else if (uri.getScheme().equals(https)) {
            String a = uri.getQueryParameter("a");
            if ("emergency".equals(a)){
                emergencyInfo(uri.getQueryParameter("id"));
            } else {
                intent.putExtra("url", url);
                intent.setClass(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } else if (uri.getScheme().equals(SAFELADY)) {
            //  uri:  safelady://web?url=value
            // uri:safelady://emergency_map?emergency_id=1
            if (uri.getHost().equals(WEBURL)) {
                intent.putExtra("url", uri.getQuery().substring(4));
                intent.setClass(context, WebViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                // Here NavigationActivity gets only the emergency_id extra and no navigationBean,
                // unlike the emergencyInfo path, which fetches the record first.
                switch (uri.getHost()) {
                    case EMERGENCYMAP:
                        intent.putExtra("emergency_id", uri.getQueryParameter("emergency_id"));
                        intent.setClass(context, NavigationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    default:
                        // an unknown link: just bring the app to the front
                        startApp(context);
                        break;
                }
            }
        } else if (uri.getScheme().equals(TEL)) {
            // tel links are ignored here

        } else if (uri.getScheme().equals(WEBURL)) {
            intent.putExtra("url", uri.getQueryParameter("url"));
            intent.setClass(context, WebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Any other scheme only brings the app forward, and only when it is in the background.
            startApp(context);
        }


    }

    /**
     * Asks RetrofitManager for the emergency record with this id. Once ProgressSubscriber delivers
     * the NavigationBean, it opens NavigationActivity with the id and the bean; nothing opens
     * unless onNext is called. Both the subscriber and the callback use the context field.
     */
    private void emergencyInfo(final String id){
        Map<String, String> mBaseMap = new HashMap<>();
        mBaseMap.clear();
        mBaseMap.put("id",id);
        SubscriberOnNextListener getEmergencyInfo = new SubscriberOnNextListener<NavigationBean>() {
            @Override
            public void onNext(NavigationBean navigationBean) {
                Intent intent = new Intent();
                Gson gson = new Gson();
                intent.putExtra("emergency_id",id);
                // The bean goes as a JSON string produced by Gson rather than as a Parcelable or
                // Serializable extra.
                intent.putExtra("navigationBean",gson.toJson(navigationBean));
                intent.setClass(context, NavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
        RetrofitManager.getmInstance().getEmergencyInfo(new ProgressSubscriber<NavigationBean>(getEmergencyInfo, context),mBaseMap);
    }

    /**
     * Reads the framework's ActivityThread.mActivities map by reflection and returns the Activity
     * of the first record whose paused field is false, or null when every record is paused. Among
     * several unpaused records, the map's iteration order decides. A missing class, method or
     * field surfaces as one of the declared exceptions.
     */
    public static Activity getGlobleActivity()  throws ClassNotFoundException, IllegalArgumentException, SecurityException, IllegalAccessException, InvocationTargetException, NoSuchMethodException, NoSuchFieldException{
        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);


        Map activities = (Map) activitiesField.get(activityThread);

        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                return activity;
            }
        }

        return null;
    }


    /**
     * Acts only when isBackground reports the app is not foreground, so a push arriving while the
     * app is in use never relaunches it. The launcher intent with these flags brings the app's
     * existing task to the front, or starts the app when there is none.
     */
    private void startApp(Context context) {
        boolean isBack = isBackground(context);
        if(isBack) {
            Intent mainIntent = context.getPackageManager().
                    getLaunchIntentForPackage(context.getPackageName());
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(mainIntent);


        }
    }

    /**
     * Finds the running process named exactly after the package and returns true when its
     * importance is anything other than IMPORTANCE_FOREGROUND, for example IMPORTANCE_SERVICE.
     * When no process has that name, the result is false, the same as foreground.
     */
    public static boolean isBackground(Context context) {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Returns true as soon as any listed process has exactly packageName as its name; a process
     * such as packageName:push does not match.
     */
    public static boolean isAppAlive(Context context, String packageName) {
        /* 获取Activity管理器对象，可以管理各种信息 */
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = activityManager
                .getRunningAppProcesses();
        for (int i = 0; i < processInfos.size(); i++) {
            if (processInfos.get(i).processName.equals(packageName)) {
                Log.i("NotificationLaunch",
                        String.format("the %s is running, isAppAlive return true",
                                packageName));
                return true;
            }
        }
        Log.i("NotificationLaunch",
                String.format("the %s is not running, isAppAlive return false",
                        packageName));
        return false;
    }




}
