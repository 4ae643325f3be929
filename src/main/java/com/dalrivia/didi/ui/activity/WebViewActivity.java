/*
 * Shows a web page in a WebView. The URL and title come from the URL and TITLE intent extras,
 * JavaScript is enabled, and the progress bar is hidden once the page finishes loading. When
 * RIGHT_TITLE is "1", the title bar gets a right-hand VIP label, and HandleTitleBarEvent with id 1
 * asks for confirmation before calling Common.callPhone.
 */
package com.dalrivia.didi.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;

public class WebViewActivity extends BaseActivity {
	private WebView wvPage;
	private ProgressBar progressBar;
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0) {
			finish();
		}
		else if(buttonId == 1){
			// Id 1 opens a confirm dialog; only the negative button places the call, and the
			// neutral button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
			builder.setTitle("提示");
			builder.setMessage("将拨打U车族客服电话，直接联系客服办理升级VIP事项，是否拨打？");

			builder.setNegativeButton("拨打", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Common.callPhone(WebViewActivity.this);
				}
			}).setNeutralButton("不拨打", null);
			
			builder.show();
		}	
	}
	
	/** 首次被创建 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_webview);
		
		String right_title = getIntent().getStringExtra("RIGHT_TITLE");
		// A missing extra or any value other than "1" gives a title bar without the right-hand
		// label.
		if(right_title !=null  && right_title .equals("1")){
			setTitleBar(R.drawable.title_back_selector, "", 0,"升级VIP");
		}
		else{
			setTitleBar(R.drawable.title_back_selector, "", 0,"");
		}
		
		initView();
		

	}
	
	private void initView(){
		wvPage = (WebView)findViewById(R.id.wvPage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		Intent it = getIntent();
		String url = it.getStringExtra("URL");
		SetTitle(it.getStringExtra("TITLE"));
		
		wvPage.getSettings().setJavaScriptEnabled(true);
		wvPage.loadUrl(url);
		
		wvPage.setWebViewClient(new WebViewClient() {
				
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Nothing makes the bar visible again, so it only covers loading up to the first
				// finished page.
				progressBar.setVisibility(View.GONE);
			}
		});
	}
}
