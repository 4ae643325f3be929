/*
 * Gives every SwipeListViewListener callback a do-nothing default. onChangeSwipeMode is the only
 * callback that returns a value, so a subclass that overrides nothing still leaves every row's
 * swipe mode as it is.
 */
package com.dalrivia.didi.weidget;

/**
 * 空实现，列表页按需覆盖
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	/**
	 * The positions are ignored here; an override receives them as an array, in reverse-sorted
	 * order as the parameter name says.
	 */
	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	/** -1：不改变滑动模式 */
	@Override
	public int onChangeSwipeMode(int position) {
		return -1;
	}

	@Override
	public void onChoiceChanged(int position, boolean selected) {
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}
}
