/*
 * Binds a list of ArticleInfo rows to an item layout with a title and a picture fetched through
 * Volley. Rows are recycled through a ViewHolder stored as the view's tag. The holder also keeps
 * the row's pending image request, so each getView call can cancel it before binding a new
 * position. Every row shares the single ImageLoader and memory cache built in the constructor.
 */
package com.dalrivia.didi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dalrivia.didi.bean.ArticleInfo;
import com.dalrivia.didi.ui.R;

import java.util.List;

/*
 * 文章列表: 图片和标题
 */
public class BaoXianBaiKeAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleInfo> data;
	private ImageLoader imageLoader;

	public BaoXianBaiKeAdapter(Context ctx, List<ArticleInfo> data, RequestQueue queue) {
		mContext = ctx;
		this.data = data;
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			// LruCache without a sizeOf override counts entries, not bytes, so this keeps at most
			// 20 bitmaps and evicts the least recently used one.
			private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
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
		// The position doubles as the id, so ids match rows only while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_baoxianbaike, parent, false);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleInfo info = data.get(position);
		holder.tvTitle.setText(info.getTitle());
		// 复用的行先取消旧图片请求
		if (holder.request != null)
			holder.request.cancelRequest();
		// The placeholder and the error image are the same stock gallery icon; the listener puts
		// the bitmap into ivPic when it arrives, from the cache or the network.
		holder.request = imageLoader.get(info.getPic(), ImageLoader.getImageListener(holder.ivPic,
				android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_gallery));
		return convertView;
	}

	static class ViewHolder {
		ImageView ivPic;
		TextView tvTitle;
		ImageLoader.ImageContainer request;
	}
}
