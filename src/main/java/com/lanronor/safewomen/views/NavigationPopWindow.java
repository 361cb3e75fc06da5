/*
 * Shows a full-screen popup with a transparent background that lists emergency contacts in a
 * vertical RecyclerView. The constructor inflates pop_navigation, binds the given list through a
 * PopNavigationAdapter, then sets the window's size, animation and background. The adapter is kept
 * only as a local variable, so this class offers no later access to it.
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
import com.lanronor.safewomen.adapter.PopNavigationAdapter;
import com.lanronor.safewomen.model.bean.EmergencyContactBean;

import java.util.List;

/**
 * 紧急联系人列表弹窗
 */

public class NavigationPopWindow extends PopupWindow {

    /**
     * Root of the inflated pop_navigation layout, which is also used as the window's content view.
     */
    private View mMenuView;


    /**
     * The contact list is handed to the adapter exactly as given, without any filtering.
     */
    public NavigationPopWindow(Activity context, List<EmergencyContactBean> emergencyContactBeen) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_navigation, null);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RecyclerView pop_recycler = (RecyclerView)mMenuView.findViewById(R.id.pop_recycler);
        // With no orientation argument, LinearLayoutManager lays the contacts out in a vertical
        // list.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        PopNavigationAdapter popNavigationAdapter = new PopNavigationAdapter(context, emergencyContactBeen);
        pop_recycler.setLayoutManager(manager);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes do not force a relayout of the list view itself.
        pop_recycler.setHasFixedSize(true);
        pop_recycler.setAdapter(popNavigationAdapter);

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
