/*
 * Runs the third intro page. Five pictures slide in one after another; as each slide ends, its
 * caption fades in and the next picture starts. The chain ends with the last figure fading and
 * sliding in at once, then its caption appearing. Each listener's onAnimationEnd is the only link
 * to the next step, so the order is fixed by the chain that initViews starts. A left swipe opens
 * LoginActivity and closes this page, and a right swipe closes it and returns to the page beneath.
 */
package com.lanronor.safewomen.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseActivity;
import com.lanronor.safewomen.utils.DisplayUtils;

public class PageThreeActivity extends BaseActivity {
	
	/**
	 * Each picture has a caption view that is shown only after that picture's slide has ended.
	 */
	private ImageView img_father_text, img_page_father, img_father1_text,
	img_father1, img_skate_text, img_page_skate, img_mother_text,
	img_page_mother, img_superman_text, img_superman;


	/**
	 * Slides the first picture 100dp to the right over 1.5 seconds and keeps it there. The end of
	 * this slide starts the rest of the chain.
	 */
	private void pageFather() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, DisplayUtils.dp2px(this, 100f),
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);
		img_page_father.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new PageFatherAnimationListener());
	}

	class PageFatherAnimationListener implements AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Fades the caption from transparent to opaque over 1.5 seconds. The fade has no
			// fill-after, so setting VISIBLE is what keeps the caption on screen once the fade is
			// over.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(1500);
			img_father_text.startAnimation(alphaAnimation);
			img_father_text.setVisibility(View.VISIBLE);
			pageFather1();
		}
		

	}

	/**
	 * Mirrors pageFather for the second picture but slides it 100dp to the left, so the pictures
	 * alternate direction.
	 */
	private void pageFather1() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, -DisplayUtils.dp2px(this, 100f),
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);
		img_father1.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new PageFather1AnimationListener());
	}

	class PageFather1AnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// This caption and the later ones use a shorter 1 second fade.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(1000);
			img_father1_text.startAnimation(alphaAnimation);
			img_father1_text.setVisibility(View.VISIBLE);
			skate();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Third slide, back to the right by 100dp.
	 */
	private void skate() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, DisplayUtils.dp2px(this, 100f),
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);
		img_page_skate.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new SkateAnimationListener());
	}

	class SkateAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(1000);
			img_skate_text.startAnimation(alphaAnimation);
			img_skate_text.setVisibility(View.VISIBLE);
			mother();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Fourth slide, to the left by 100dp.
	 */
	private void mother() {
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, -DisplayUtils.dp2px(this, 100f),
				Animation.ABSOLUTE, 0.1f, Animation.ABSOLUTE, 0.1f);
		translateAnimation.setDuration(1500);
		translateAnimation.setFillAfter(true);
		img_page_mother.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new MotherAnimationListener());

	}

	class MotherAnimationListener implements AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
			alphaAnimation.setDuration(1000);
			img_mother_text.startAnimation(alphaAnimation);
			img_mother_text.setVisibility(View.VISIBLE);
			superman();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
	
	/**
	 * Combines a fade-in with a move 50dp right and 50dp down, both over 1.5 seconds.
	 * AnimationSet(true) makes the two share one interpolator, and fill-after on the set keeps the
	 * final offset and opacity.
	 */
	private void superman() {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, DisplayUtils.dp2px(this, 50f), Animation.ABSOLUTE, 0.1f,
				Animation.ABSOLUTE, DisplayUtils.dp2px(this, 50f));
		translateAnimation.setDuration(1500);
		
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(1500);
		
		AnimationSet set = new AnimationSet(true);
		
		set.addAnimation(alpha);
		set.addAnimation(translateAnimation);
		set.setFillAfter(true);
		img_superman.startAnimation(set);
		// The figure is made visible right after the set starts, so it can be drawn while it fades
		// in.
		img_superman.setVisibility(View.VISIBLE);
		set.setAnimationListener(new SuperManAnimationListener());
	}

	class SuperManAnimationListener implements AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			// Last step of the chain: the caption fades in and nothing further is started.
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setDuration(1000);
			img_superman_text.startAnimation(alpha);
			img_superman_text.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * All ten views must be found before pageFather runs, because the listeners reach every one of
	 * them later in the chain.
	 */
	@Override
	protected void initViews() {
		img_father_text = (ImageView) findViewById(R.id.img_father_text);
		img_page_father = (ImageView) findViewById(R.id.img_page_father);
		img_father1_text = (ImageView) findViewById(R.id.img_father1_text);
		img_father1 = (ImageView) findViewById(R.id.img_father1);
		img_skate_text = (ImageView) findViewById(R.id.img_skate_text);
		img_page_skate = (ImageView) findViewById(R.id.img_page_skate);
		img_mother_text = (ImageView) findViewById(R.id.img_mother_text);
		img_page_mother = (ImageView) findViewById(R.id.img_page_mother);
		img_superman_text = (ImageView) findViewById(R.id.img_superman_text);
		img_superman = (ImageView) findViewById(R.id.img_superman);
		this.pageFather();
	}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_three;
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
			// Left swipe: finishing this page too keeps it off the stack, so going back from the
			// login screen does not return here.
			if (x1 - x2 > 150) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
		// This second check on the same release reads the same coordinates. A right swipe of more
		// than 150 pixels closes the page with the reverse transition and returns to
		// PageTwoActivity, which stays on the stack when it opens this page.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			x2 = event.getX();
			y2 = event.getY();
			if (x2 - x1 > 150) {
				finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		}
		return super.onTouchEvent(event);
	}
}
