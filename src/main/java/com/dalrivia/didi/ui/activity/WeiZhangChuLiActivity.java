/*
 * Shows one traffic-violation handling record: either an empty form for submitting a new one or,
 * when opened with extra "flag" equal to 1, a locked detail view fetched from the server. The
 * loaded record's state decides what the button does: "未处理" turns it into a cancel button, and any
 * other state disables it and shows that state as its label. loadData sets isCancel and ID, and
 * onClick uses them to choose between cancelYuYue and submitData. All requests go through one
 * Volley queue and share the pDialog progress dialog from BaseActivity. A successful submit, and
 * any parsed cancel response, close the page after a short delay.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiZhangChuLiActivity extends BaseActivity {

	private Switch switchPay; //是否已缴费
	private Button btnSubmit;
	private EditText etCardNo;
	private EditText etPeccancyNo;
	/**
	 * Set only by loadData when the loaded record is still "未处理"; while false, the submit button
	 * creates a new record instead of cancelling one.
	 */
	private boolean isCancel = false;
	
	private RequestQueue mQueue;
	/**
	 * Id of the record opened from the list; it stays empty for a new submission and is sent as
	 * the id of the cancel request.
	 */
	private String ID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_weizhangchuli);
		SetTitle("违章处理");
		setTitleBar(R.drawable.back_bg,"", 0, "");
		
		findView();

		// The queue must exist before loadData runs, because loadData adds a request to it.
		mQueue = Volley.newRequestQueue(this);
		
		// bindSpinner runs first, so a loaded record's cardno later overwrites the user's default
		// card number; an exception from either call is shown as a long toast.
		try {			 
			bindSpinner();			 
			loadData();
		} catch (Exception e) {
			m.showTextLong(e.getMessage());
		}		
	}

	private void loadData()
	{
		//从列表进入时加载详情
		Intent intent = getIntent();
		if(intent != null)
		{
			// Only flag 1 loads details; a missing or different value leaves the form editable for
			// a new entry.
			if(intent.getIntExtra("flag", 0) ==1)
			{
				pDialog = Common.showProgressDialog(WeiZhangChuLiActivity.this);
				pDialog.show();
				final String id = intent.getStringExtra("id");
				ID = id;
				
				final String userid = intent.getStringExtra("userid");
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						Urls.URL_COMMON,					
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response)
							{
								try {
									// This response is passed through Common.decode before
									// parsing, while the submit and cancel responses are parsed as
									// received.
									String retval = Common.decode(response);
									Log.d("Result", retval);
									JSONObject retJson = new JSONObject(retval);
									if (retJson.getInt("state") == 0)
									{
										JSONObject json =  retJson.getJSONObject("data");

										etPeccancyNo.setText(json.getString("peccancyno"));
										etPeccancyNo.setEnabled(false);


										// "1" turns the switch on and any other value leaves it
										// off; every field is disabled because a loaded record is
										// read-only.
										switchPay.setChecked(json.getString("ifpay").equals("1"));
										switchPay.setEnabled(false);


										etCardNo.setText(json.getString("cardno"));
										etCardNo.setEnabled(false);

										String state = json.getString("state");
										// For example, state "已处理" disables the button and makes
										// "已处理" its label; only "未处理" leads to cancelling.
										if(!state.equals("未处理"))
										{
											btnSubmit.setEnabled(false);
											btnSubmit.setText(state);
										}
										else{
											isCancel = true;

											btnSubmit.setText("取消预约");
										}
										

									}
									else {
										m.showTextShort(retJson.getString("message"));
									}

	 

								} catch (Exception e) {
									e.printStackTrace();
									m.showTextLong(e.getMessage());
								}
	 
								// The dialog is closed after both success and failure, because
								// exceptions are caught just above.
								if(pDialog != null && pDialog.isShowing()){
									pDialog.dismiss();
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						m.showTextShort(error.getMessage());
						if(pDialog != null && pDialog.isShowing()){
							pDialog.dismiss();
	 
						}
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						//这里设置参数
						Map<String, String> map = new HashMap<String, String>();
						// The enews value picks the server operation on the shared URL_COMMON
						// endpoint.
						map.put("enews", "querypeccancy");
						map.put("id", id);
						map.put("userid", userid);
						return map;
					}
				};
	 
				mQueue.add(stringRequest);
			}
		}
	}
	
	private void findView() 
	{
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		etCardNo = (EditText) findViewById(R.id.etCardNo);
		etPeccancyNo = (EditText) findViewById(R.id.etPeccancyNo);
		switchPay = (Switch) findViewById(R.id.switchPay);
	 
		btnSubmit.setOnClickListener(this);
		
	}

	/**
	 * Prefills the card number with cardno1 from the stored user info.
	 */
	private void bindSpinner() {

		UserInfo userInfo = getUserInfo();
		etCardNo.setText(userInfo.getCardno1());
	}
	
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		
		switch (v.getId()) 
		{			 
		case R.id.btnSubmit:
			
			// Branches on isCancel, which only a loaded unhandled record sets to true.
			if(isCancel)
				cancelYuYue();
			else
				submitData();
			break;
		 

		default:
			break;
		}
		
	}
	
	private void submitData() 
	{
		//提交数据
		if(TextUtils.isEmpty(etPeccancyNo.getText().toString()))
		{
			m.showTextShort("请选择违章编号");
		}else {
			if (Common.checkConnection(this)) {
				pDialog = Common.showProgressDialog(WeiZhangChuLiActivity.this);
				pDialog.show();
				StringRequest stringRequest = new StringRequest(Request.Method.POST,
						Urls.URL_COMMON,					
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) 
							{
			                    Log.d("RESULT",response); 
			                    JSONObject retJson;
			        			try {
			        				retJson = new JSONObject(response);
			        				// A non-zero state means the server refused the submission, so
			        				// its message is shown and the page stays open; the finally
			        				// block still closes the dialog after this return.
			        				if (retJson.getInt("state") != 0) {
			        					m.showTextLong(retJson.getString("message"));
			        					return;
			        				}
			        				// The local counter is only incremented after the server
			        				// accepts the submission.
			        				updateWeiZhangNum();
			        				m.showTextLong(retJson.getString("message"));
			        				
			        				//延时关闭页面
			        		         new Handler().postDelayed(new Runnable() {
			        		             @Override
			        		             public void run() {
			        		                finish();
			        		             }
			        		         }, 1000);//1秒后关闭
			        			} catch (JSONException e) {
			        				e.printStackTrace();
			        				m.showTextLong(e.getMessage());
			        			}finally
			        			{
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
			        			}
			        			
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("ERROR", String.valueOf(error.getMessage()));						
						m.showTextShort(error.getMessage());
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						//这里设置参数
						Map<String, String> map = new HashMap<String, String>();					
						// getParams runs when Volley builds the request body, so it sends the
						// field values present at that moment.
						UserInfo userinfo = getUserInfo();
						
						map.put("enews", "addpeccancy");
						map.put("userid",userinfo.getUserid());
						map.put("username",userinfo.getUsername());
						map.put("peccancyno",etPeccancyNo.getText().toString());
						map.put("cardno",etCardNo.getText().toString());
						// Sends "1" when the switch is on and "0" when it is off, the same values
						// loadData reads back from ifpay.
						map.put("ifpay",switchPay.isChecked()?"1":"0");
						
						return map;
					}
				};
	 
				mQueue.add(stringRequest);
			} 
			else 
			{
				m.showTextShort(getString(R.string.network_enable));
			}
		}
		

	}

	//取消预约
	private void cancelYuYue()
	{
		if(Common.checkConnection(this)) {
			pDialog = Common.showProgressDialog(WeiZhangChuLiActivity.this);
			pDialog.show();
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					Urls.URL_COMMON,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								Log.d("Cancel预约审车",response);
								JSONObject retJson = new JSONObject(response);
								// The message is shown whatever the state value is, and the page
								// closes two seconds later; only a parse failure keeps it open.
								m.showTextLong(retJson.getString("message"));
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								//延时关闭页面
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 2 * 1000);

							} catch (Exception e) {
								m.showTextLong(e.getMessage());
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}
					}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("取消违章处理ERROR", String.valueOf(error.getMessage()));
					m.showTextLong(error.getMessage());
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				}
			}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					//这里设置参数
					Map<String, String> map = new HashMap<String, String>();
					map.put("enews", "delpeccancy");
					// ID is filled in the same loadData branch that sets isCancel, so this request
					// always carries the loaded record's id.
					map.put("id", ID);
					map.put("userid", getUserInfo().getUserid());

					return map;
				}
			};

			mQueue.add(stringRequest);
		}else
		{
			m.showTextShort(getString(R.string.network_enable));
		}
	}
	
	@Override
	protected void HandleTitleBarEvent(int buttonId)
	{
		switch (buttonId) {
		// Button id 0 is the left back button.
		case 0: //左侧返回按钮
			finish();
			break;
			
		default:
			break;
		}
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		// cancelAll(this) cancels queued requests whose tag is this activity.
		mQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads once the activity is gone.
		mQueue.stop();
	}

	//更新违章处理缓存数量
	private void updateWeiZhangNum()
	{
		SharedPreferences.Editor  editor = sp.edit();
		editor.putInt("WeiZhangNum", sp.getInt("WeiZhangNum",0)+1);
		editor.commit();

	}
}
