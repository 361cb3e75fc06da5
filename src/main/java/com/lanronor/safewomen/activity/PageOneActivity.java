/*
 * Plays the first intro page. The background slowly zooms in while the figure bobs down and up
 * twice, then shakes left and right, and finally the shield image appears. Each step is a one-shot
 * animation whose listener starts the next one, so the sequence is a chain of callbacks that share
 * the count field. Swiping left opens PageTwoActivity, and the back key finishes this page.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.utils.DisplayUtils;

public class PageOneActivity extends BaseActivity {

	private ImageView img_bg, img_people, img_shied;

	/**
	 * Counts finished bounce legs. It goes back to 0 once the fourth leg ends, so the chain can
	 * move on to the shake.
	 */
	private int count = 0;

	/**
	 * 初始化视图
	 */
	@Override
	protected void initViews() {
		img_bg = (ImageView) findViewById(R.id.img_bg);
		img_people = (ImageView) findViewById(R.id.img_people);
		img_shied = (ImageView) findViewById(R.id.img_shied);
		this.initData();
	}

	/**
	 * Scales the background by 1.6 about its centre over nine seconds and keeps the enlarged
	 * state. The first downward leg starts at the same moment, so both run together.
	 */
	private void initData() {
		Animation animation = new ScaleAnimation(1.0f, 1.6f, 1.0f, 1.6f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(9000);
		animation.setFillAfter(true);
		img_bg.startAnimation(animation);
		this.bottom(0.1f);
	}

	/**
	 * Moves the figure from y to 15dp below its place over two seconds. Fill-after keeps it there,
	 * so the upward leg in top() can start from that same offset without a jump.
	 */
	private void bottom(float y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, y, Animation.ABSOLUTE, DisplayUtils.dp2px(
						this, 15f));
		translateAnimation.setDuration(2000);
		translateAnimation.setFillAfter(true);
		img_people.startAnimation(translateAnimation);
		translateAnimation
				.setAnimationListener(new BottomAnimationListener());
	}

	class BottomAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Starting from 0, the down legs raise count to 1 and then 3, and the first up leg
			// raises it to 2. The second up leg therefore finds 3 and hands over to left().
			// Reaching 3 in this branch ends the chain without starting another animation.
			if (count == 3) {
				count = 0;
			} else {
				count++;
				top(DisplayUtils.dp2px(PageOneActivity.this, 15f));
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	private void top(float y) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, y, Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(2000);
		translateAnimation.setFillAfter(true);
		img_people.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new TopAnimationListener());
	}

	class TopAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if (count == 3) {
				count = 0;
				left(0.1f);
			} else {
				count++;
				bottom(0.1f);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Shifts the figure 15dp to the left in 100 ms, the first half of a quick shake.
	 */
	private void left(float x) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, x, Animation.ABSOLUTE, -DisplayUtils.dp2px(
						this, 15f), Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(100);
		translateAnimation.setFillAfter(true);
		img_people.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new LeftAnimationListener());
	}

	class LeftAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Starts the swing back, from 5dp left of its place to 15dp right of it.
			right(-DisplayUtils.dp2px(PageOneActivity.this, 5f));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * No fill-after is set here, so once this 100 ms swing ends the figure returns to its laid-out
	 * position before the shield is shown.
	 */
	private void right(float x) {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, x, Animation.ABSOLUTE, DisplayUtils.dp2px(
						this, 15f), Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(100);
		img_people.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new RightAnimationListener());
	}

	class RightAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			img_shied.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_one;
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this page, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Intent intent = new Intent();
		// x1 keeps the press position until the matching release. A release more than 150 pixels
		// to the left of it counts as a left swipe and opens the next page, sliding in from the
		// right. This page is not finished, so the next page can return here by finishing.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x1 = event.getX();
			y1 = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			if (x1 - x2 > 150) {
				intent.setClass(PageOneActivity.this, PageTwoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
		return super.onTouchEvent(event);
	}
}
