// Stand-in for the SlidingMenu library: the content slides aside to show a left or a right menu lying behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout left, right, content;
	private int mode, touchMode, offset, shadowWidth, shown; // shown: 0 content, 1 left, 2 right
	private Drawable shadow, secondaryShadow;
	private float fadeDegree, downX;
	private int swipe; // sides a touch may open (bits 1 left, 2 right) or -1: it may close the menu

	public SlidingMenu(Context context) {
		super(context);
		left = add(Gravity.LEFT);
		right = add(Gravity.RIGHT);
		content = add(Gravity.FILL);
		setWillNotDraw(false);
		show(0);
	}

	private FrameLayout add(int gravity) {
		FrameLayout f = new FrameLayout(getContext());
		addView(f, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, gravity));
		return f;
	}

	private void inflate(FrameLayout f, int layout) {
		f.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layout, f);
	}

	public void setContent(int layout) {
		inflate(content, layout);
	}

	public void setMenu(int layout) {
		inflate(left, layout);
	}

	public void setSecondaryMenu(int layout) {
		inflate(right, layout);
	}

	/** 0 left menu, 1 right menu, 2 both. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 0 swipe from the screen's edge, 1 swipe anywhere, 2 no swipe. */
	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int res) {
		shadowWidth = getResources().getDimensionPixelSize(res);
		invalidate();
	}

	public void setShadowDrawable(int res) {
		shadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int res) {
		secondaryShadow = getResources().getDrawable(res);
		invalidate();
	}

	public void setBehindOffsetRes(int res) {
		offset = getResources().getDimensionPixelOffset(res);
		((LayoutParams) left.getLayoutParams()).rightMargin = offset;
		((LayoutParams) right.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	/** Kept: menus open at once, so none is ever seen half covered and dimmed. */
	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void showMenu() {
		if (mode != 1) show(1);
	}

	public void showSecondaryMenu() {
		if (mode != 0) show(2);
	}

	public void showContent(boolean animate) {
		// Ignores animate and shows the content at once, whereas the library slides it back when
		// animate is true.
		show(0);
	}

	private void show(int side) {
		shown = side;
		int w = Math.max(getWidth() - offset, 0);
		content.setTranslationX(side == 1 ? w : side == 2 ? -w : 0);
		left.setVisibility(side == 1 ? VISIBLE : INVISIBLE);
		right.setVisibility(side == 2 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		show(shown);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable d = shown == 1 ? shadow : shown == 2 ? secondaryShadow : null;
		if (d == null) return;
		int edge = (int) content.getTranslationX() + (shown == 2 ? getWidth() : 0);
		int x = shown == 1 ? edge - shadowWidth : edge;
		d.setBounds(x, 0, x + shadowWidth, getHeight());
		d.draw(canvas);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		return track(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		track(e);
		return swipe != 0;
	}

	/** Follows a gesture; returns true once it has opened or closed a menu. */
	private boolean track(MotionEvent e) {
		if (touchMode == 2) return false;
		float x = e.getX();
		int w = getWidth();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			float edge = touchMode == 0 ? 48 * getResources().getDisplayMetrics().density : w;
			float cx = x - content.getTranslationX();
			swipe = shown != 0 ? (cx >= 0 && cx <= w ? -1 : 0)
					: (mode != 1 && x <= edge ? 1 : 0) | (mode != 0 && x >= w - edge ? 2 : 0);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = x - downX;
			if (Math.abs(dx) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) return false;
			int to = swipe == -1 ? ((shown == 1) == (dx < 0) ? 0 : -1)
					: dx > 0 ? ((swipe & 1) != 0 ? 1 : -1) : (swipe & 2) != 0 ? 2 : -1;
			if (to < 0) return false;
			swipe = 0;
			// The menu opens or closes outright once a move passes the touch slop, whereas in the
			// library the content follows the finger and settles on release.
			show(to);
			return true;
		case MotionEvent.ACTION_UP:
			if (swipe == -1) {
				swipe = 0;
				show(0);
				return true;
			}
		}
		return false;
	}
}
