/*
 * Displays the activity_shenchetixing layout and nothing else, with no listeners, state or data
 * loading.
 */
package com.dalrivia.didi.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalrivia.didi.ui.R;

public class ShenCheTiXingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shenchetixing);
	}

}
