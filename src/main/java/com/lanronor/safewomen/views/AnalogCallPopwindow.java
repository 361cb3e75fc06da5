/*
 * Builds a full-screen simulated-incoming-call popup from the pop_analog_call layout, showing a
 * caller title and a content line. The hang-up image forwards its clicks to the caller's listener.
 * The constructor only configures the window; showing and dismissing it is left to the caller.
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

/** 模拟来电弹窗
 */

public class AnalogCallPopwindow extends PopupWindow {

	/**
	 * called_title and content are set as-is on the two text views, and itemsOnClick receives
	 * clicks from the hang-up image only.
	 */
	public AnalogCallPopwindow(Activity context, OnClickListener itemsOnClick,String called_title,String content) {
		super();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the window size comes from setWidth/setHeight below
		// rather than from the layout root's params.
		View mMenuView = inflater.inflate(R.layout.pop_analog_call, null);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		ImageView call_hang_up = (ImageView)mMenuView.findViewById(R.id.call_hang_up);
		TextView pop_content = (TextView)mMenuView.findViewById(R.id.pop_content);
		TextView pop_title = (TextView) mMenuView.findViewById(R.id.pop_title);
		pop_title.setText(called_title);
		pop_content.setText(content);

		// 设置视图
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// AnimBottom supplies the enter and exit animations whenever the popup is shown or
		// dismissed.
		this.setAnimationStyle(R.style.AnimBottom);


		//挂断
		call_hang_up.setOnClickListener(itemsOnClick);


	}
	
}
