/*
 * Shows one booking form in two modes chosen by the intent extra "flag". With flag 1 it POSTs the
 * query request for the passed id and userid, fills the form from the reply and locks every field,
 * then turns the button into either a cancel action or a disabled status label. Otherwise it
 * prefills address and phone from getUserInfo() for a new booking. onClick reads the isCancel
 * field that loadData sets to pick submitData or cancelYuYue. All requests go to Urls.URL_COMMON
 * through the queue created in onCreate and stopped in onDestroy.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.navisdk.util.common.StringUtils;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuQiaoFeiActivity extends BaseActivity {
	private TextView tvTime;
	private EditText etAddress, etBackAddress, etPhone;
	private Switch switchDoor;
	private Button btnSubmit;
	private RequestQueue mQueue;
	/**
	 * Booking id taken from the query reply. It stays empty for a new booking, and cancelYuYue
	 * sends it to the server.
	 */
	private String ID = "";//预约ID
	/**
	 * Set true only when a loaded booking is still pending; onClick reads it to choose between
	 * cancelling and submitting.
	 */
	private boolean isCancel = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_luqiaofei);
		SetTitle("路桥缴费");
		setTitleBar(R.drawable.back_bg, "", 0, "");
		
		findView();
		setListener();
		
		// The queue must exist before loadData, because the view-mode branch enqueues a request at
		// once.
		mQueue = Volley.newRequestQueue(this);
		loadData();
	}
	
	private void loadData() {
		Intent it = getIntent();
		// A null intent or a missing extra gives flag 0, so the screen falls through to the
		// new-booking branch.
		if(it != null && it.getIntExtra("flag", 0) == 1) {
			pDialog = Common.showProgressDialog(this);
			pDialog.show();
			
			final String id = it.getStringExtra("id");
			final String userid = it.getStringExtra("userid");
			StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_COMMON, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						// The reply is decoded with Common.decode before parsing. A state of 0
						// means success, and any other value only shows the server's message.
						String s = Common.decode(response);
						Log.d("Result", s);
						JSONObject retJson = new JSONObject(s);
						if(retJson.getInt("state") == 0) {
							JSONObject json = retJson.getJSONObject("data");
							tvTime.setText(json.getString("appointmenttime"));
							etAddress.setText(json.getString("address"));
							// Each loaded field is disabled, so a stored booking is read-only and
							// only the button can still act.
							etAddress.setEnabled(false);
							
							etBackAddress.setText(json.getString("backaddress"));
							etBackAddress.setEnabled(false);
							
							etPhone.setText(json.getString("phone"));
							etPhone.setEnabled(false);
							
							switchDoor.setChecked(json.getString("door").equals("1"));
							switchDoor.setEnabled(false);
							
							String state = json.getString("state");
							// Any state other than the pending text disables the button and shows
							// that state on it, so neither submit nor cancel can run.
							if(!state.equals("未处理")) {
								btnSubmit.setEnabled(false);
								btnSubmit.setText(state);
							}else {
								isCancel = true;
								btnSubmit.setText("取消预约");
							}
							
							ID = json.getString("id");
						}else {
							m.showTextShort(retJson.getString("message"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						m.showTextLong(e.getMessage());
					}finally {
						// Dismissing in finally closes the progress dialog after success, a
						// non-zero state and a parse or lookup exception alike.
						if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					m.showTextShort(error.getMessage());
					if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
				}
			}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					// Every operation uses the same URL; the "enews" value selects the server
					// action.
					map.put("enews", "queryluqiaofei");
					map.put("id", id);
					map.put("userid", userid);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}else {
			// New-booking branch: only address and phone are prefilled, and the time and return
			// address are left for the user.
			UserInfo info = getUserInfo();
			etAddress.setText(info.getAddress());
			etPhone.setText(info.getPhone());
		}
	}
	
	private void findView() {
		tvTime = (TextView) findViewById(R.id.tvTime);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etBackAddress = (EditText) findViewById(R.id.etBackAddress);
		etPhone = (EditText) findViewById(R.id.etPhone);
		switchDoor = (Switch) findViewById(R.id.switchDoor);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	
	}
	
	private void setListener() {
		tvTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		
		//上门按钮
		switchDoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					etBackAddress.setText(etAddress.getText().toString());
				}else {
					etBackAddress.getText().clear();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvTime://选择上门时间
			Common.showDateDialog(this, datelistener);
			break;
		case R.id.btnSubmit:
			// isCancel is true only after loadData found a pending booking, so the same button
			// cancels in view mode and submits otherwise.
			if(isCancel) {
				cancelYuYue();
			}else {
				submitData();
			}
			break;
		default:
			break;
		}
	}
	
	private void submitData() {
		String errorMsg = "";
		// Checks run in order and only the first failure is reported. For example, an empty time
		// and an empty phone show only the time message. A non-empty phone must also pass
		// Common.isMobileNO.
		if(StringUtils.isEmpty(tvTime.getText().toString())) {
			errorMsg = "请选择时间";
		}else if(StringUtils.isEmpty(etAddress.getText().toString())) {
			errorMsg = "请输入上门地址";
		}else if(StringUtils.isEmpty(etBackAddress.getText().toString())) {
			errorMsg = "请输入送回地址";
		}else if(StringUtils.isEmpty(etPhone.getText().toString())) {
			errorMsg = "请输入电话号码";
		}else if(!Common.isMobileNO(etPhone.getText().toString())) {
			errorMsg = "请输入正确的电话号码";
		}
		
		if(errorMsg.length() > 0) {
			m.showTextShort(errorMsg);
		}else {
			// When Common.checkConnection fails, no dialog opens and nothing is sent; only the
			// network message is shown.
			if(Common.checkConnection(this)) {
				pDialog = Common.showProgressDialog(this);
				pDialog.show();
				
				StringRequest stringRequest = new StringRequest(Request.Method.POST, Urls.URL_COMMON, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("result", response);
						try {
							JSONObject retJson = new JSONObject(response);
							if(retJson.getInt("state") == 0) {
								m.showTextShort("预约成功，请进入‘我的服务’查看详情");
								// Closing is delayed 1000 ms so the success toast is seen before
								// the activity finishes.
								new Handler().postDelayed(new Runnable(){
				                    public void run() {
				                        finish();
				                    }
				                }, 1000);
							}else {
								m.showTextShort(retJson.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							m.showTextLong(e.getMessage());
						}finally {
							if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("error", String.valueOf(error.getMessage()));
						m.showTextShort(error.getMessage());
						if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
					}
				}) {
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						UserInfo userinfo = getUserInfo();
						map.put("enews", "addluqiaofei");
						map.put("userid", userinfo.getUserid());
						map.put("username", userinfo.getUsername());
						map.put("appointmenttime", tvTime.getText().toString());
						// The door flag is sent as "1" or "0", the same encoding loadData reads
						// back.
						map.put("door", switchDoor.isChecked() ? "1" : "0");
						map.put("address", etAddress.getText().toString());
						map.put("phone", etPhone.getText().toString());
						map.put("backaddress", etBackAddress.getText().toString());
						return map;
					}
				};
				
				mQueue.add(stringRequest);
				
			}else {
				m.showTextLong(getString(R.string.network_enable));
			}
		}
	}
	
	private void cancelYuYue() {
		pDialog = Common.showProgressDialog(this);
		pDialog.show();
		
		StringRequest request = new StringRequest(Request.Method.POST, Urls.URL_COMMON, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Log.d("Cancel预约审车", response);
					JSONObject retJson = new JSONObject(response);
					
					// The message is shown and the screen closes after 1000 ms whatever the
					// reply's state field holds. Only a parse failure or a network error leaves it
					// open.
					m.showTextLong(retJson.getString("message"));
					if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
					
					new Handler().postDelayed(new Runnable(){
	                    public void run() {
	                       finish();
	                    }
	                }, 1000); 
				} catch (Exception e) {
					m.showTextLong(e.getMessage());
					if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("取消预约审车ERROR", String.valueOf(error.getMessage()));
				m.showTextLong(error.getMessage());
				if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				
				map.put("enews", "delluqiaofei");
				// ID was filled by loadData from the query reply.
				map.put("id", ID);
				
				map.put("userid", getUserInfo().getUserid());
				return map;
			}
		};
		mQueue.add(request);
	}
	
	/**
	 * Keeps the last picked date and writes it into tvTime, which submitData later requires to be
	 * non-empty.
	 */
	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		private int year, month, day;
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			this.year = year;
			this.month = monthOfYear;
			this.day = dayOfMonth;
			updateDate();
			
		}

		private void updateDate() {
			// DatePicker months are zero-based, hence the +1, and there is no zero padding:
			// monthOfYear 0 with day 7 gives "<year>-1-7".
			tvTime.setText(new StringBuilder().append(year)
					.append("-").append(month + 1)
					.append("-").append(day));
		}
	};
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		switch (buttonId) {
		// Button id 0 is the back button set up in onCreate.
		case 0:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatchers so queued requests are not processed after the
		// activity is gone.
		mQueue.stop();
	}
	
}
