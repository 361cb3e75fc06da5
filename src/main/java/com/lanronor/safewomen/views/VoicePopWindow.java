/*
 * Shows a full-screen popup with a transparent background that lists emergency voice entries in a
 * vertical RecyclerView. The constructor inflates pop_voice, binds the given list through a
 * PopVoiceAdapter, then sets the window's size, animation and background. The adapter is stored in
 * a public field, so callers can still reach it after construction.
 */
package com.lanronor.safewomen.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.adapter.PopVoiceAdapter;
import com.lanronor.safewomen.model.bean.NavigationBean;

import java.util.List;

/**
 * 紧急语音列表弹窗
 */

public class VoicePopWindow extends PopupWindow {

    /**
     * Public handle to the list adapter, assigned in the constructor and never replaced
     * afterwards.
     */
    public PopVoiceAdapter popVoiceAdapter;

    /**
     * The voice list is passed to the adapter exactly as given, without any filtering.
     */
    public VoicePopWindow(Activity context, List<NavigationBean.EmergencyVoicesBean> emergencyVoicesBeen) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMenuView = inflater.inflate(R.layout.pop_voice, null);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Uses the pop_voice_recycler id from the pop_voice layout.
        RecyclerView pop_recycler = (RecyclerView) mMenuView.findViewById(R.id.pop_voice_recycler);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        popVoiceAdapter = new PopVoiceAdapter(context, emergencyVoicesBeen);
        pop_recycler.setLayoutManager(manager);
        // Fixed size means adapter changes do not trigger a relayout of the RecyclerView's own
        // bounds.
        pop_recycler.setHasFixedSize(true);
        pop_recycler.setAdapter(popVoiceAdapter);

        // 设置视图
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体显示动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }



}
