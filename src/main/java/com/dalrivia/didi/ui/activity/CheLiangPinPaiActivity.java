/*
 * Lists the car brands from the carBrand string array and returns the tapped one to the caller as
 * the PINPAI extra with RESULT_OK.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrivia.didi.ui.R;

/**
 * 车辆品牌选择, 返回 PINPAI
 */
public class CheLiangPinPaiActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_cheliangpinpai);
		SetTitle("车辆品牌");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		final String[] brands = getResources().getStringArray(R.array.carBrand);
		ListView lvPinPai = (ListView) findViewById(R.id.lvPinPai);
		lvPinPai.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, brands));
		lvPinPai.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list shows the same array in the same order, so the tapped position indexes
				// the matching brand. brands is final so the listener can read it.
				setResult(RESULT_OK, new Intent().putExtra("PINPAI", brands[position]));
				finish();
			}
		});
	}

	/**
	 * Closing with the back button sets no result, so the caller gets RESULT_CANCELED and no
	 * PINPAI.
	 */
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0)
			finish();
	}
}
