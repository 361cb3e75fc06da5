/*
 * Keeps a process-wide list of activities in the order they were pushed, so code anywhere can
 * find, finish or start screens. Activities add themselves with pushActivity and remove themselves
 * with popActivity. Index 0 is treated as the bottom, main screen, and the last index as the top
 * one. Some finish methods remove the entry before finishing it, while others finish entries in
 * place and leave the list as it is. finishExcludeMainActivity works with HelpActivity: if it is
 * already on top, it calls its initVoice; otherwise it finishes every non-main screen and launches
 * HelpActivity from the bottom activity.
 */
package com.lanronor.safewomen.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.lanronor.safewomen.activity.HelpActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 此类为管理Activity工具类
 *
 */
public class ActivityManager {

    /**
     * Synchronized wrapper, so single add, remove and get calls are atomic. The last element is
     * the most recently pushed activity, and the top-of-stack lookups rely on that.
     */
    public static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());


    /**
     * 添加到Activity容器中
     */
    public static void pushActivity(Activity activity) {
        mActivitys.add(activity);
        Log.d("activityList:size:", mActivitys.size()+"");

    }

    /**
     * 从Activity容器中删除
     */
    public static void popActivity(Activity activity) {
        mActivitys.remove(activity);
        Log.d("activityList:size:",mActivitys.size()+"");

    }


    /**
     * 获取当前展示的Activity
     */
    public static Activity currentActivity() {
        Activity activity = null;
        if (mActivitys != null && !mActivitys.isEmpty()) {
            // Top of the stack is the last element; an empty list gives null.
            activity = mActivitys.get(mActivitys.size() - 1);
        }
        return activity;
    }


    /**
     * 关闭当前正在展示的Activity
     */
    public static void finishCurrentActivity() {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            Activity activity = mActivitys.get(mActivitys.size() - 1);
            finishActivity(activity);
        }
    }

    /**
     * 结束指定的Activity
     */
    public static void finishActivity(Activity activity) {
        if (mActivitys != null && !mActivitys.isEmpty() && activity != null) {
            // The entry is removed first, so a later popActivity from the finishing activity finds
            // nothing to remove and leaves the list unchanged.
            mActivitys.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public static void finishActivity(Class<?> cls) {
        if (mActivitys != null && !mActivitys.isEmpty()) {
            // 遍历副本，finishActivity会从容器中删除元素
            for (Activity activity : new ArrayList<Activity>(mActivitys)) {
                if (activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        }
    }


    /**
     * 返回指定类名的Activity实例
     */
    public static Activity findActivity(Class<?> cls) {
        Activity targetActivity = null;
        if (mActivitys != null) {
            // Walks in push order and returns the earliest pushed instance of exactly that class;
            // subclasses do not match, and null comes back when nothing matches.
            for (Activity activity : mActivitys) {
                if (activity.getClass().equals(cls)) {
                    targetActivity = activity;
                    break;
                }
            }
        }
        return targetActivity;
    }

    /**
     * 获取最上层的Activity
     */
    public static Activity getTopActivity() {
        // The size read and the get run under the list's own lock, so no other thread can shrink
        // the list between them.
        synchronized (mActivitys) {
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            return mActivitys.get(size);
        }

    }

    /**
     * 获取第一个栈位的Activity
     */
    public static Activity getMainActivity() {
        synchronized (mActivitys) {
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            // Same empty check as getTopActivity, but it returns the bottom entry, the first
            // activity pushed.
            return mActivitys.get(0);
        }

    }


    /**
     * 获取顶层类名
     */
    public static String getTopActivityName() {
        synchronized (mActivitys) {
            final int size = mActivitys.size() - 1;
            if (size < 0) {
                return null;
            }
            return mActivitys.get(size).getClass().getName();
        }

    }


    /**
     * 遍历所有Activity并finish
     */
    public static void finishAllActivity() {
        if (mActivitys != null) {
            for (Activity activity : mActivitys) {
                activity.finish();
            }
            // All entries are dropped at once after finishing, so the list is empty even before
            // any activity is destroyed.
            mActivitys.clear();
        }
    }

    /**
     * 关闭主界面以外的所有界面
     */

    public static void finishExcludeMainActivity(){
        if(mActivitys != null && !mActivitys.isEmpty()){
            // Matches by the short component class name relative to the package, not by Class, so
            // only the HelpActivity in the activity subpackage counts.
            if ( mActivitys.get(mActivitys.size() - 1).getComponentName()
                    .getShortClassName().equals(".activity.HelpActivity")) {
                HelpActivity  helpActivity = (HelpActivity) mActivitys.get(mActivitys.size() - 1);
                helpActivity.initVoice();

            }
            else {
                // Finished activities stay in the list here, so mActivitys.get(0) below still
                // returns the bottom activity, which is used as the launching context.
                for (Activity activity : mActivitys) {
                    if (!activity.getComponentName().getShortClassName().equals(".MainActivity")) {
                        activity.finish();
                    }
                }
                Intent intent = new Intent();
                // The extra "type"="ok" travels with the launch so HelpActivity can tell how it
                // was opened.
                intent.putExtra("type", "ok");
                intent.setClass(   mActivitys.get(0), HelpActivity.class);
                mActivitys.get(0).startActivity(intent);
            }
        }
    }


    /**
     * Finishes every activity except MainActivity and leaves the list unchanged.
     */
    public static void finishAllButMainActivity(){
        if(mActivitys != null){
            for (Activity activity : mActivitys) {
                if(!activity.getComponentName()
                        .getShortClassName().equals(".MainActivity")){
                    activity.finish();
                }
            }
        }
    }


    /**
     * 程序退出
     */
    public static void appExit() {
        try {
            Log.e("app", "app exit");
            // Any exception from finishing is swallowed, so exiting never throws to the caller.
            finishAllActivity();
        } catch (Exception e) {
        }
    }
}
