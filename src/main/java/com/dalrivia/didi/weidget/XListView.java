/*
 * A ListView with a fixed header row and a clickable footer row. A downward pull, begun while the
 * first row is on screen, becomes a refresh request, and a click on the footer asks for more.
 * dispatchTouchEvent sees every touch before the list handles it and updates the header text. The
 * refreshing flag blocks new pulls until stopRefresh is called. The two enable setters show each
 * row or collapse it to zero height.
 */
package com.dalrivia.didi.weidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头（占第 0 行）和“查看更多”尾的列表
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView header, footer;
	private IXListViewListener listener;
	private boolean refreshEnable = true, loadEnable, refreshing;
	private float downY;
	// 头尾行高，也是下拉触发刷新的距离
	private int rowHeight;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 48 dp converted to pixels; for example, a density of 2.0 gives 96.
		rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
		header = row("下拉刷新");
		footer = row("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadEnable && listener != null) listener.onLoadMore();
			}
		});
		// Both rows are added as not selectable, so they take no selection like an adapter row.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		// The footer starts collapsed, and its click does nothing until load is enabled.
		setPullLoadEnable(false);
	}

	private TextView row(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setHeight(rowHeight);
		return tv;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 关闭时隐藏头 */
	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		header.setHeight(enable ? rowHeight : 0);
	}

	/** 关闭时隐藏尾 */
	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		footer.setHeight(enable ? rowHeight : 0);
	}

	public void stopRefresh() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Decided before the switch, so a pull only counts when the header row is the first
		// visible position and no refresh is running.
		boolean pull = refreshEnable && !refreshing && getFirstVisiblePosition() == 0;
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull) header.setText(dy > rowHeight ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			// A release more than rowHeight below the down point starts the refresh, for example
			// 100 px against a rowHeight of 96. refreshing then stays true until stopRefresh.
			if (pull && dy > rowHeight) {
				refreshing = true;
				header.setText("正在刷新");
				if (listener != null) listener.onRefresh();
			}
		}
		// The event always goes on to the list, so scrolling is not changed by the pull tracking.
		return super.dispatchTouchEvent(ev);
	}
}
