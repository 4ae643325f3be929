/*
 * A ListView whose rows each stack a front view (R.id.front) over a back view, where a leftward
 * horizontal drag shifts the front left to uncover the back, and at most one row is open at a
 * time. onInterceptTouchEvent records where the finger went down and claims the gesture once it
 * turns horizontal. onTouchEvent then opens or closes the row on release. open, close and move
 * share openPos and openFront with the click and recycler listeners set up in the constructor.
 * Every open and close is reported to the SwipeListViewListener, once before the move and once
 * after.
 */
package com.dalrivia.didi.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dalrivia.didi.ui.R;

/**
 * 行左滑时正面（R.id.front）左移，露出背面（R.id.back）的按钮
 */
public class SwipeListView extends ListView {

	/**
	 * Starts as a BaseSwipeListViewListener, so the callbacks in open, close and performItemClick
	 * have a target before setSwipeListViewListener is called.
	 */
	private SwipeListViewListener listener = new BaseSwipeListViewListener();
	private boolean swipeLeft = true, swiping;
	private float offsetLeft, downX, downY;
	private long animationTime;
	/**
	 * openPos and openFront describe the single open row and are always set and cleared together;
	 * INVALID_POSITION paired with a null openFront means no row is open.
	 */
	private int slop, downPos, openPos = INVALID_POSITION;
	private View openFront;

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The distance in pixels a finger must travel sideways before the list takes the gesture
		// away from the row.
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 正面设为可点击：挡住下面的背面按钮，点击即点击该行（打开的行则关闭）
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, final View row) {
				row.findViewById(R.id.front).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Row views are recycled for other positions, so the position is looked up
						// when the click happens rather than captured when the row is added.
						int pos = getPositionForView(row);
						if (pos == openPos) close();
						else if (pos != INVALID_POSITION) performItemClick(row, pos, getItemIdAtPosition(pos));
					}
				});
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// 行被回收（滚出或数据变化）时复位
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View row) {
				View f = row.findViewById(R.id.front);
				// A recycled row may hold the open front; forgetting it here keeps close from
				// later moving a view that now shows a different position.
				if (f == openFront) {
					openFront = null;
					openPos = INVALID_POSITION;
				}
				// Recycled rows always come back closed, whether or not they were the open one.
				f.setTranslationX(0);
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener l) {
		listener = l;
	}

	/** 0 不滑动，1 双向，2 只向右，3 只向左；只有左滑会打开行 */
	public void setSwipeMode(int mode) {
		// Modes 0 and 2 leave swipeLeft false, which only blocks opening; a rightward drag on the
		// open row is still claimed so that it can close.
		swipeLeft = mode == 1 || mode == 3;
	}

	/** 只支持 0：滑动露出背面 */
	public void setSwipeActionLeft(int action) {
	}

	/** 打开时正面留在屏幕内的宽度 */
	public void setOffsetLeft(float offset) {
		offsetLeft = offset;
	}

	public void setAnimationTime(long time) {
		animationTime = time;
	}

	/** 长按不打开行 */
	public void setSwipeOpenOnLongPress(boolean open) {
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		listener.onClickFrontView(position);
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPos = pointToPosition((int) downX, (int) downY);
			swiping = false;
			// A touch on any other row, or on empty space (INVALID_POSITION), closes the open row
			// before anything else happens.
			if (downPos != openPos) close();
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过 slop 才接管，纵向滚动和子控件点击不受影响
			float dx = ev.getX() - downX;
			// Claims the gesture only when it started on a row, has moved more than slop, is more
			// horizontal than vertical, and is either leftward with swipeLeft set or rightward on
			// the open row. For example, with slop 16, dx -20 and dy 5 on a closed row with
			// swipeLeft set, the gesture is claimed.
			if (downPos != INVALID_POSITION && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (dx < 0 ? swipeLeft : downPos == openPos))
				return swiping = true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a claimed swipe, the list scrolls and clicks as usual.
		if (!swiping) return super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			// Only the end point counts: finishing left of the down point opens the row and
			// finishing anywhere else closes the open row, because the front does not follow the
			// finger during the drag.
			if (ev.getX() < downX) open(downPos);
			else close();
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) swiping = false;
		return true;
	}

	private void open(int pos) {
		if (pos == openPos) return;
		// Subtracting the first visible position turns the adapter position into the child index
		// of the row on screen.
		View f = getChildAt(pos - getFirstVisiblePosition()).findViewById(R.id.front);
		listener.onStartOpen(pos, 0, false);
		// Moves the front so that only offsetLeft pixels stay on screen; for example, a width of
		// 720 and offsetLeft of 200 give a translation of -520.
		move(f, offsetLeft - f.getWidth());
		openFront = f;
		openPos = pos;
		listener.onOpened(pos, false);
	}

	private void close() {
		if (openFront == null) return;
		int pos = openPos;
		listener.onStartClose(pos, false);
		move(openFront, 0);
		openFront = null;
		openPos = INVALID_POSITION;
		listener.onClosed(pos, false);
	}

	private void move(View front, float x) {
		// An animationTime of 0 or less jumps straight to the target.
		if (animationTime > 0) front.animate().translationX(x).setDuration(animationTime);
		else front.setTranslationX(x);
	}
}
