/*
 * Plays the second intro page. A phone image rises 15dp over two seconds, then switches to its
 * confirmed picture while a circle bursts outward, growing to 30 times its size and fading out
 * before it is hidden. Swiping left opens PageThreeActivity on top of this page, and swiping right
 * closes it.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.utils.DisplayUtils;

public class PageTwoActivity extends BaseActivity {
	
	private ImageView img_clothes_phone, img_circle;

	/**
	 * Moves the phone from its place to 15dp higher and keeps it there. Its listener then triggers
	 * the image swap and the burst.
	 */
	private void initData() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, -DisplayUtils.dp2px(this, 15f));
		translateAnimation.setDuration(2000);
		translateAnimation.setFillAfter(true);
		img_clothes_phone.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new TopAnimationListener());
	}

	class TopAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			img_clothes_phone.setImageResource(R.mipmap.clothes_phone_ok);
			large();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Runs a fade from opaque to transparent and a scale from 1 to 30 about the centre together in
	 * one two-second set. The circle therefore vanishes as it grows.
	 */
	private void large() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(2000);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 30.0f, 1.0f,
				30.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(alphaAnimation);
		set.addAnimation(scaleAnimation);
		// The listener shows the circle when the set starts and sets it to GONE when the set ends.
		// No fill-after is set, so without this the circle would be drawn again at normal size.
		set.setAnimationListener(new LargeAnimationListener());
		img_circle.startAnimation(set);
	}

	class LargeAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			img_circle.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			img_circle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initViews() {
		img_clothes_phone = (ImageView) findViewById(R.id.img_clothes_phone);
		img_circle = (ImageView) findViewById(R.id.img_circle);
		this.initData();
	}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_two;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Intent intent = new Intent();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// Left swipe: this page is not finished, so a right swipe in PageThreeActivity can
			// come back here.
			if (x1 - x2 > 150) {
				intent.setClass(PageTwoActivity.this, PageThreeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			// A right swipe of more than 150 pixels closes the page and slides back to the
			// previous screen.
			if (x2 - x1 > 150) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		}
		return super.onTouchEvent(event);
	}
}
