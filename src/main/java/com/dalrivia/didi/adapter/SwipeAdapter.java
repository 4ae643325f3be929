/*
 * Backs a list whose rows each show a title and a state taken from a list of string maps, with a
 * delete button on the right and an optional delete icon on the left. getView inflates or recycles
 * a row, caches its child views in a ViewHolder stored as the row's tag, and then fills in the
 * text and click handlers for that position. The flag set by setDelVisible decides whether the
 * left icon shows. Clicks on either control go to the listeners registered through the two
 * setters, and each click checks for null when it happens, so a listener can be set at any time.
 */
package com.dalrivia.didi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.WeiZhangChuLiListActivity;
import com.dalrivia.didi.util.TimeUtils;
import com.dalrivia.didi.weidget.SwipeListView;

import java.util.List;
import java.util.Map;

public class SwipeAdapter extends BaseAdapter {

	/**
	 * The caller's list is kept, not copied. getCount and getView read it directly, so it must not
	 * be null.
	 */
	private List<Map<String,String>> data;
	private Context mContext = null;
	/**
	 * Read on each getView call, so a change only shows on rows that are bound again.
	 */
	private boolean isShow = false;
	// 右点击事件
	private onRightItemClickListener mListener = null;

	// 删除取消点击事件
	private onLeftItemClickListener mLeftListener = null;

	// 删除点击监听器
	public static interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	// 取消点击监听器
	public static interface onLeftItemClickListener {
		void onLeftItemClick(View v, int position);
	}

	/**
	 * 构造
	 *
	 * @param ctx
	 * @param data
	 * @param mSwipeListView
	 */
	public SwipeAdapter(Context ctx,List<Map<String,String>> data,SwipeListView mSwipeListView) {
		mContext = ctx;
		this.data=data;
	}

	public void setDelVisible(boolean b) {
		isShow = b;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when earlier items are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row; a recycled row reuses the
		// holder in its tag, which keeps findViewById calls out of scrolling.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.swipe_list_item, parent, false);
			holder = new ViewHolder();
			holder.ibLeftDel = (ImageButton) convertView.findViewById(R.id.ibLeftDel);
			holder.btnRightDel = (Button) convertView.findViewById(R.id.btnRightDel);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (this.isShow) {
			holder.ibLeftDel.setVisibility(View.VISIBLE);
			// The anonymous listener needs a final reference. A new listener is set on every bind,
			// so a recycled row reports its current position.
			final ViewHolder clickHolder = holder;
			holder.ibLeftDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mLeftListener != null) {
						mLeftListener.onLeftItemClick(clickHolder.ibLeftDel, position);
					}
				}
			});
		} else {
			holder.ibLeftDel.setVisibility(View.GONE);
		}

		Map<String,String> map=data.get(position);
		// With a WeiZhangChuLiListActivity context the title shows the map's cardno value; any
		// other context shows appointmenttime formatted by TimeUtils.formatDate with the pattern
		// yyyy-MM-dd.
		if(mContext instanceof WeiZhangChuLiListActivity)
		{
			holder.tv_title.setText("驾驶证号："+map.get("cardno"));
		}else{
			holder.tv_title.setText("预约时间："+TimeUtils.formatDate(map.get("appointmenttime"), "yyyy-MM-dd"));
		}
		holder.tv_state.setText(map.get("state"));
		
		// This listener is also set again on every bind, so the position it captures matches the
		// row's current data.
		holder.btnRightDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onRightItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	public void setOnRightItemClickListener(onRightItemClickListener listener) {
		mListener = listener;
	}

	public void setOnLeftItemClickListener(onLeftItemClickListener listener) {
		mLeftListener = listener;
	}

	static class ViewHolder {
		TextView item_right_txt;
		Button btnRightDel;
		ImageButton ibLeftDel;
		TextView tv_title,tv_state;
	}

}
