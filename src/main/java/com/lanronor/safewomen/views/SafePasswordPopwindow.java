/*
 * Full-screen unlock popup built from pop_safe, with ten digit keys, four password indicator
 * images and cancel/next text views. The constructor inflates the layout, configures the window
 * and looks up every view into public fields, then initListener attaches one shared listener. That
 * listener, supplied by the caller, receives clicks from the ten digits and cancel. It must tell
 * keys apart by the clicked view, and can reach the indicator images through the public fields.
 */
package com.lanronor.safewomen.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanronor.safewomen.R;

/**
 * 解锁界面
 */

public class SafePasswordPopwindow extends PopupWindow {

    /**
     * Public so the caller's click listener can compare the clicked view against these fields and
     * change them.
     */
    public TextView tv_zero;
    public TextView tv_one;
    public TextView tv_two;
    public TextView tv_three;
    public TextView tv_four;
    public TextView tv_five;
    public TextView tv_six;
    public TextView tv_seven;
    public TextView tv_eight;
    public TextView tv_nine;
    /**
     * The indicator images are exposed so the caller can change them as input progresses; this
     * class never changes them itself.
     */
    public ImageView img_password_spot1;
    public ImageView img_password_spot2;
    public ImageView img_password_spot3;
    public ImageView img_password_spot4;
    public TextView tv_cancel;
    public TextView tv_next;

    /**
     * Kept only so initListener can attach the same listener to every key.
     */
    private OnClickListener itemsOnClick;

    public SafePasswordPopwindow(Activity context, OnClickListener itemsOnClick) {
        super();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mMenuView = inflater.inflate(R.layout.pop_safe, null);

        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // This must be assigned before initListener runs at the end of the constructor; otherwise
        // a null listener would be attached and the keys would do nothing.
        this.itemsOnClick = itemsOnClick;

        // 设置视图
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体显示动画效果
        this.setAnimationStyle(R.style.AnimBottom);

        // Lookups depend on the content view already being inflated. An id absent from pop_safe
        // yields null, and initListener would then throw a NullPointerException.
        tv_zero = (TextView)mMenuView. findViewById(R.id.tv_zero);
        tv_one = (TextView) mMenuView.findViewById(R.id.tv_one);
        tv_two = (TextView)mMenuView. findViewById(R.id.tv_two);
        tv_three = (TextView) mMenuView.findViewById(R.id.tv_three);
        tv_four = (TextView) mMenuView.findViewById(R.id.tv_four);
        tv_five = (TextView) mMenuView.findViewById(R.id.tv_five);
        tv_six = (TextView) mMenuView.findViewById(R.id.tv_six);
        tv_seven = (TextView)mMenuView. findViewById(R.id.tv_seven);
        tv_eight = (TextView) mMenuView.findViewById(R.id.tv_eight);
        tv_nine = (TextView) mMenuView.findViewById(R.id.tv_nine);
        img_password_spot1 = (ImageView) mMenuView.findViewById(R.id.img_password_spot1);
        img_password_spot2 = (ImageView) mMenuView.findViewById(R.id.img_password_spot2);
        img_password_spot3 = (ImageView) mMenuView.findViewById(R.id.img_password_spot3);
        img_password_spot4 = (ImageView) mMenuView.findViewById(R.id.img_password_spot4);
        tv_cancel = (TextView)mMenuView. findViewById(R.id.tv_cancel);
        tv_next = (TextView) mMenuView.findViewById(R.id.tv_next);

        // Runs last because it needs both the looked-up views and the stored listener.
        initListener();
    }


    /**
     * Attaches the single shared listener to the digit keys 0 to 9 and to cancel, so one handler
     * serves the whole keypad.
     */
    private void initListener(){
        tv_zero.setOnClickListener(itemsOnClick);
        tv_one.setOnClickListener(itemsOnClick);
        tv_two.setOnClickListener(itemsOnClick);
        tv_three.setOnClickListener(itemsOnClick);
        tv_four.setOnClickListener(itemsOnClick);
        tv_five.setOnClickListener(itemsOnClick);
        tv_six.setOnClickListener(itemsOnClick);
        tv_seven.setOnClickListener(itemsOnClick);
        tv_eight.setOnClickListener(itemsOnClick);
        tv_nine.setOnClickListener(itemsOnClick);
        tv_cancel.setOnClickListener(itemsOnClick);
    }

}
