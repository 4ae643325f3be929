/*
 * Sets the list URL and title in an instance initializer, which runs before onCreate.
 */
package com.dalrivia.didi.ui.activity;

import com.dalrivia.didi.util.Urls;

/**
 * 辅助定责: 与保险百科相同的文章列表
 */
public class FuZhuDingZeActivity extends BaoXianBaiKeActivity {
	{
		url = Urls.URL_FuZhuDingZe;
		title = "辅助定责";
	}
}
