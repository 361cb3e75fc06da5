/*
 * Base of the app's ordinary screens. onCreate registers the activity with ActivityManager, sets
 * the layout from getLayoutId, then calls initViews and initListener in that order, and onDestroy
 * unregisters it. Subclasses look up their views in initViews, because the layout is set just
 * before that call.
 */
package com.lanronor.safewomen.base;

import android.app.Activity;
import android.os.Bundle;

import com.lanronor.safewomen.utils.ActivityManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有页面的基类：设置布局，初始化控件和监听，并登记到ActivityManager的页面栈。
 */
public abstract class BaseActivity extends Activity {
    // 网络请求参数
    protected Map<String, String> map = new LinkedHashMap<>();
    // 滑动的起点和终点
    protected float x1, y1, x2, y2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.pushActivity(this);
        setContentView(getLayoutId());
        initViews();
        initListener();
    }

    public abstract int getLayoutId();

    protected abstract void initViews();

    protected void initListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.popActivity(this);
    }
}
