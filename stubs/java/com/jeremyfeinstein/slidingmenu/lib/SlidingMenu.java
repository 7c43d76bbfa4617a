// Stand-in for the sliding menu library: a view that holds the content and a menu behind it,
// and slides the content aside to show the menu on the LEFT or RIGHT.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View fade;
	private View content;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth;
	private boolean slidingEnabled = true;
	private boolean fadeEnabled;
	private boolean contentFadeEnabled;
	private float contentFadeDegree;
	private boolean menuShowing;
	private float fraction;
	private ValueAnimator animator;

	private final GestureDetector swipes = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
			if (!slidingEnabled || down == null || Math.abs(vx) < Math.abs(vy)) {
				return false;
			}
			boolean towardOpen = (mode == LEFT) == (vx > 0);
			if (towardOpen && !menuShowing && startsInTouchArea(down)) {
				showMenu();
				return true;
			}
			if (!towardOpen && menuShowing) {
				showContent();
				return true;
			}
			return false;
		}
	});

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(GONE);
		addView(behind, new LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		above = new FrameLayout(context);
		addView(above);
		fade = new View(context);
		fade.setBackgroundColor(Color.BLACK);
		fade.setVisibility(GONE);
		fade.setOnClickListener(v -> showContent());
		above.addView(fade);
	}

	public void setContent(View view, ViewGroup.LayoutParams params) {
		if (content != null) {
			above.removeView(content);
		}
		content = view;
		above.addView(view, 0, params);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setMode(int mode) {
		this.mode = mode;
		updateBehind();
		setOpenFraction(fraction);
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setBehindWidthRes(int resId) {
		behindWidth = (int) getResources().getDimension(resId);
		updateBehind();
		setOpenFraction(fraction);
	}

	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
		setOpenFraction(fraction);
	}

	public void setContentFadeEnabled(boolean contentFadeEnabled) {
		this.contentFadeEnabled = contentFadeEnabled;
		setOpenFraction(fraction);
	}

	public void setContentFadeDegree(float contentFadeDegree) {
		this.contentFadeDegree = contentFadeDegree;
		setOpenFraction(fraction);
	}

	public void setFadeHeightOffset(int offset) {
		((LayoutParams) fade.getLayoutParams()).topMargin = offset;
		fade.requestLayout();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		fade.setVisibility(VISIBLE);
		slide(1);
	}

	public void showContent() {
		menuShowing = false;
		slide(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipes.onTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		swipes.onTouchEvent(ev);
		return slidingEnabled;
	}

	private boolean startsInTouchArea(MotionEvent down) {
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
		return mode == LEFT ? down.getX() <= margin : down.getX() >= getWidth() - margin;
	}

	private void updateBehind() {
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.width = behindWidth;
		params.gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
		behind.requestLayout();
	}

	private void slide(final float to) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(fraction, to).setDuration(250);
		animator.addUpdateListener(a -> setOpenFraction((Float) a.getAnimatedValue()));
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				if (to == 0 && !menuShowing) {
					behind.setVisibility(GONE);
					fade.setVisibility(GONE);
				}
			}
		});
		animator.start();
	}

	private void setOpenFraction(float f) {
		fraction = f;
		above.setTranslationX((mode == LEFT ? 1 : -1) * f * behindWidth);
		fade.setAlpha(contentFadeEnabled ? f * contentFadeDegree : 0);
		behind.setAlpha(fadeEnabled ? f : 1);
	}
}
