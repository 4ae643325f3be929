/*
 * Subclasses DianHuaTouBaoActivity, changing only the title text it returns.
 */
package com.dalrivia.didi.ui.activity;

/**
 * 一键救援
 */
public class YiJianJiuYuanActivity extends DianHuaTouBaoActivity {

	@Override
	protected String getTitleText() {
		return "一键救援";
	}
}
