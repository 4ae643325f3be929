/*
 * Reuses the phone-service screen with its own title text.
 */
package com.dalrivia.didi.ui.activity;

/**
 * 协助理赔
 */
public class DianhuaBaoXianActivity extends DianHuaTouBaoActivity {

	@Override
	protected String getTitleText() {
		return "协助理赔";
	}
}
