/*
 * Offers three traffic-violation lookups, each opened as a web page. Every row's click reaches
 * onClick, which fills Urls.URL_WeiZhangChaXun with a type code of 1, 2 or 3 and picks a matching
 * title. It then starts WebViewActivity with the URL and TITLE extras. setListener wires the rows,
 * so initView must find them first.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.navisdk.util.common.StringUtils;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Urls;

public class WeiZhangChaXunActivity extends BaseActivity {
	private RelativeLayout layout_JiaShiRenWeiFaChaXun;
	private RelativeLayout layout_JiDongCheWeiFaChaXun;
	private RelativeLayout layout_WeiFaJiFenChaXun;
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_weizhangchaxun);
		SetTitle("违章查询");
		setTitleBar(R.drawable.title_back_selector, "", 0,"");
		initView();
		setListener();
	}
	private void initView(){
		layout_JiaShiRenWeiFaChaXun = (RelativeLayout)findViewById(R.id.layout_JiaShiRenWeiFaChaXun);
		layout_JiDongCheWeiFaChaXun = (RelativeLayout)findViewById(R.id.layout_JiDongCheWeiFaChaXun);
		layout_WeiFaJiFenChaXun = (RelativeLayout)findViewById(R.id.layout_WeiFaJiFenChaXun);
		
	}
	private void setListener(){
		layout_JiaShiRenWeiFaChaXun.setOnClickListener(this);
		layout_JiDongCheWeiFaChaXun.setOnClickListener(this);
		layout_WeiFaJiFenChaXun.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// For any other view id, url stays empty and the emptiness check below skips starting the
		// web page.
		String url = "";
		String title = "";
		
		switch (view.getId()) {
			case R.id.layout_JiaShiRenWeiFaChaXun:{
				// The type code is the only value formatted into the URL; the clicked row's id
				// decides which code is used.
				url = String.format(Urls.URL_WeiZhangChaXun, "1");
				title = "驾驶人违法查询";
				break;
			}
			case R.id.layout_JiDongCheWeiFaChaXun:{
				url = String.format(Urls.URL_WeiZhangChaXun, "2");
				title = "机动车违法查询";
				break;
			}
			case R.id.layout_WeiFaJiFenChaXun:{
				url = String.format(Urls.URL_WeiZhangChaXun, "3");
				title = "违法记分查询";
				break;
			}
			default:
				break;
		}
		
		 if(!StringUtils.isEmpty(url)){
			 Intent it = new Intent(WeiZhangChaXunActivity.this, WebViewActivity.class);
			 it.putExtra("URL", url);
			 it.putExtra("TITLE", title);
			 startActivity(it);
		 }
	}
	


}
