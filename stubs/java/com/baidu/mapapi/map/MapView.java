// Stand-in for the Baidu map SDK's MapView: no map is rendered, only a plain background; it holds a BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xE0));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These do nothing here, whereas the SDK's MapView needs these calls to run its map.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
