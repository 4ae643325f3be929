/*
 * Shows a form for booking a new-car inspection. When opened with flag 1, it becomes a read-only
 * view of an existing booking, and its button cancels that booking. onCreate binds the views,
 * creates the Volley queue and then calls loadData, which must run after findView because its
 * response writes into those views. A successful load sets isCancel and stores "id|userid" in the
 * button tag. onClick reads isCancel to choose between submitData and cancelYuYue, and cancelYuYue
 * splits that tag back into its request parameters. All three requests post to Urls.URL_COMMON and
 * differ by their enews value.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Switch;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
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

/**
 * 新车审车页面-取消预约
 *
 */
public class XinCheShenCheActivity extends BaseActivity{
	
	private EditText etTime;
	private EditText etAddress;
	private EditText etPhone;
	private Button btnSubmit;
	private Switch switchDoor;
	/** 是否进入的是取消预约页面-默认为否 */
	private boolean isCancel = false;
	
	/** 时间选择器监听 */
	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		// Date parts kept from the last onDateSet so updateDate can format them; month arrives
		// zero-based from the picker.
		private int day;
		private int month;
		private int year;

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			this.year = myyear;
			this.month = monthOfYear;
			this.day = dayOfMonth;

			updateDate();
		}

		// 控件控件从 0 开始,所以当月份的值需要+1
		private void updateDate() {
			// Builds year-month-day with no zero padding: a month value of 2 becomes 3, so the
			// text reads year-3-day, and a day of 5 stays 5.
			XinCheShenCheActivity.this.etTime.setText(new StringBuilder()
					.append(year).append("-").append(month + 1).append("-")
					.append(day));
		}
	};

	/**
	 * Created in onCreate and stopped in onDestroy; every request of this screen is added to it.
	 */
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_xincheshenche);
		SetTitle("新车审车");
		setTitleBar(R.drawable.back_bg, "", 0, "");
		findView();
		// The queue must exist before loadData runs, because loadData adds a request to it at
		// once.
		mQueue = Volley.newRequestQueue(this);
		
		loadData();
		
	}

	

	private void loadData() {
		Intent it = getIntent();
		if(it!=null){
			// Only a launch with flag 1, as the list screen sends, loads a saved booking; any
			// other launch leaves the empty, editable form for a new booking.
			if(it.getIntExtra("flag", 0)==1){
				pDialog = Common.showProgressDialog(this);
				pDialog.show();
				final String id = it.getStringExtra("id");
				final String userid = it.getStringExtra("userid");
				StringRequest stringRequest = new StringRequest(Method.POST,Urls.URL_COMMON,new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							String retStr = Common.decode(response);
							Log.d("Result", retStr);
							JSONObject retJson = new JSONObject(retStr);
							// State 0 marks success; each field is filled and then disabled, so a
							// loaded booking can only be cancelled, not edited.
							if(retJson.getInt("state")==0){
								JSONObject json = retJson.getJSONObject("data");
								etTime.setText(json.getString("appointmenttime"));
								etTime.setEnabled(false);
								etAddress.setText(json.getString("address"));
								etAddress.setEnabled(false);
								etPhone.setText(json.getString("phone"));
								etPhone.setEnabled(false);
								// A door value of "1" turns the switch on, matching the "1"/"0"
								// that submitData sends.
								switchDoor.setChecked(json.getString("door").equals("1")?true:false);
								switchDoor.setEnabled(false);
								
								isCancel=true;
								btnSubmit.setText("取消预约");
								// cancelYuYue splits this tag on the bar and uses the first two
								// parts as id and userid.
								btnSubmit.setTag(json.getString("id")+"|"+json.getString("userid"));
							}else{
								m.showTextShort(retJson.getString("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							m.showTextLong(e.getMessage());
						} finally {
							if(pDialog!=null&&pDialog.isShowing()){
								pDialog.dismiss();
							}
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						m.showTextShort(error.getMessage());
						if(pDialog!=null&&pDialog.isShowing()){
							pDialog.dismiss();
						}
					}
				}){
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// id and userid are captured as final locals from the Intent, since
						// getParams runs later, when Volley builds the body.
						Map<String,String> map = new HashMap<String, String>();
						map.put("enews", "querycarefulnewcar");
						map.put("id", id);
						map.put("userid", userid);
						
						return map;
					}
					
				};
				
				mQueue.add(stringRequest);
			}
		}
	}



	private void findView() {
		etTime = (EditText)findViewById(R.id.etTime);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		switchDoor = (Switch) findViewById(R.id.switchDoor);
		
		btnSubmit.setOnClickListener(this);
		// Tapping the date field opens a picker whose result is written back through datelistener.
		etTime.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.etTime:
			Common.showDateDialog(this, datelistener);
			break;
		case R.id.btnSubmit:
			// isCancel becomes true only after a booking loads, so a fresh form always goes to
			// submitData.
			if(isCancel){//取消预约
				cancelYuYue();
			}else{
				submitData();
			}
			break;
		default:
			break;
		}
		
	}

	private void submitData() {
		// Sends the form as it stands, with no local checks and no progress dialog; the reply is
		// parsed straight as JSON, without the Common.decode step that loadData uses, and only its
		// message is shown.
		StringRequest stringRequest = new StringRequest(Method.POST,Urls.URL_COMMON,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				
				try {
					JSONObject retJson = new JSONObject(response);
					m.showTextLong(retJson.getString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
					m.showTextLong(e.getMessage());
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				m.showTextLong(error.getMessage());
				
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				UserInfo userInfo = getUserInfo();
				map.put("enews", "addcarefulnewcar");
				map.put("userid", userInfo.getUserid());
				map.put("username", userInfo.getUsername());
				map.put("appointmenttime", etTime.getText().toString());
				// The switch is sent as "1" when checked and "0" otherwise.
				map.put("door", switchDoor.isChecked()?"1":"0");
				map.put("address",etAddress.getText().toString());
				map.put("phone", etPhone.getText().toString());
				return map;
			}
			
		};
		
		mQueue.add(stringRequest);
		
	}

	/**
	 * 取消预约
	 */
	private void cancelYuYue() {
		pDialog = Common.showProgressDialog(this);
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Method.POST,Urls.URL_COMMON,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Log.d("Cancel新车审车", response);
					JSONObject retJson = new JSONObject(response);
					m.showTextLong(retJson.getString("message"));
					if(pDialog!=null&&pDialog.isShowing()){
						pDialog.dismiss();
					}
					// After a reply that parses, the screen closes two seconds later so the
					// message can still be read; a parse failure keeps it open.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							finish();
							
						}
					}, 2000);
					
				} catch (Exception e) {
					m.showTextLong(e.getMessage());
					if(pDialog!=null&&pDialog.isShowing()){
						pDialog.dismiss();
					}
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("取消新车审车ERROR", String.valueOf(error.getMessage()));
				m.showTextLong(error.getMessage());
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.dismiss();
				}
			}
		}){
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map = new HashMap<String, String>();
				map.put("enews", "cancelcarefulnewcar");
				// Depends on the tag set in loadData's success path, which is the only path that
				// also sets isCancel.
				String[] params = btnSubmit.getTag().toString().split("\\|");
				map.put("id", params[0]);
				map.put("userid", params[1]);

				return map;
			}
			
		};
		mQueue.add(stringRequest);
		
	}
	
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		switch (buttonId) {
		case 0:
			finish();
			break;
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the screen is destroyed.
		mQueue.stop();
	}

}
