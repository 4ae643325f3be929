/*
 * Shows a phone-service screen: the title and the info line both come from getTitleText, and the
 * call button dials Constants.PHONE_NUMBER through Common.callPhone.
 */
package com.dalrivia.didi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Constants;

/**
 * 电话投保; 协助理赔、一键救援继承本类, 只改标题
 */
public class DianHuaTouBaoActivity extends BaseActivity {

	/**
	 * Called from onCreate, so an override takes effect before anything is displayed.
	 */
	protected String getTitleText() {
		return "电话投保";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_dianhua);
		SetTitle(getTitleText());
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		((TextView) findViewById(R.id.tvInfo)).setText(getTitleText() + "，请拨打客服电话：" + Constants.PHONE_NUMBER);
		findViewById(R.id.btnCall).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The base click handler runs first, then the call button check.
		super.onClick(view);
		if (view.getId() == R.id.btnCall) {
			Common.callPhone(this);
		}
	}

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0)
			finish();
	}
}
