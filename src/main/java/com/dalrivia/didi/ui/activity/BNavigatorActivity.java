/*
 * Shows a route summary built from the start and end names and coordinates in the intent extras;
 * the back button closes the screen.
 */
package com.dalrivia.didi.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;

/**
 * 导航: 显示导航引擎交给 onJumpToNavigator 的起点与终点
 */
public class BNavigatorActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_bnavigator);
		SetTitle("导航");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		// Missing extras fall back to defaults: startName becomes "我的位置", each coordinate becomes
		// 0.0, and endName becomes null, which prints as "null".
		Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.tvRoute)).setText("从 " + b.getString("startName", "我的位置") + " 到 " + b.getString("endName")
				+ "\n(" + b.getDouble("startLat") + ", " + b.getDouble("startLng") + ") → (" + b.getDouble("endLat")
				+ ", " + b.getDouble("endLng") + ")");
	}

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0)
			finish();
	}
}
