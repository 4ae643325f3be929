/*
 * Shows a form for an information-change appointment and either submits a new one or shows an
 * existing one that can still be cancelled. onCreate binds the views, fills the spinner, wires the
 * listeners and creates the Volley queue, and only then calls initData. initData branches on the
 * intent's flag extra. With flag 1 it fills and locks every field from the extras, and a state of
 * 未处理 switches the button to cancel mode through isCancel. Otherwise it prefills the address and
 * phone from the stored user info. The submit button then goes to cancelYuYue or submitData, which
 * both post an enews action to Urls.URL_COMMON and close the screen a second after a successful
 * response.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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

public class XinXiBianGengActivity extends BaseActivity {

	private Spinner spChange;
	private EditText etTime, etAddress, etPhone, etBackAddress;
	private Switch switchDoor;
	private Button btnSubmit;
	/**
	 * Record id of an existing appointment, taken from the id extra in read-only mode; cancelYuYue
	 * falls back to the intent extra when this still holds its initial empty literal.
	 */
	private String ID = "";
	/**
	 * Set only when an existing appointment is still unprocessed; it makes the submit button
	 * cancel instead of submit.
	 */
	private boolean isCancel=false;
	/**
	 * Created in onCreate and stopped in onDestroy; both the cancel and the submit request are
	 * added to it.
	 */
	private RequestQueue mQueue;

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		// Only button id 0 is handled; any other title-bar button does nothing on this screen.
		if (buttonId == 0) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_xinxibiangeng);
		SetTitle("信息变更");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		findView();
		initSpinner();
		setListener();
		// The queue must exist before initData runs and before any click can trigger a request.
		mQueue = Volley.newRequestQueue(this);
		initData();
	}

	private void initData() {
		Intent it = getIntent();
		// Flag 1 marks an existing record, as sent by the list screen's row click; any other
		// value, including a missing extra that defaults to 0, means a new appointment.
		if (it != null && it.getIntExtra("flag", 0) == 1) {
			String time = it.getStringExtra("appointmenttime");
			String address = it.getStringExtra("address");
			String phone = it.getStringExtra("phone");
			String door = it.getStringExtra("door");
			String backaddress = it.getStringExtra("backaddress");
			String content = it.getStringExtra("content");
			String state=it.getStringExtra("state");
			ID = it.getStringExtra("id");
			// Any state other than 未处理 disables the button and shows the state as its label, so a
			// processed record can be neither submitted nor cancelled.
			if(!state.equals("未处理")){
				btnSubmit.setEnabled(false);
				btnSubmit.setText(state);
			}else{
				isCancel=true;
				btnSubmit.setText("取消预约");
			}
			// Every field is filled from the extras and then disabled, so the record is read-only.
			etTime.setText(time);
			etTime.setEnabled(false);
			etAddress.setText(address);
			etAddress.setEnabled(false);
			etPhone.setText(phone);
			etPhone.setEnabled(false);
			// Door arrives as the string 1 or 0, matching what submitData sends.
			switchDoor.setChecked(door.equals("1")?true:false);
			switchDoor.setEnabled(false);
			etBackAddress.setText(backaddress);
			etBackAddress.setEnabled(false);
			// Passes the stored content to Common to pick the spinner entry; submitData sends the
			// selected item's text as content.
			Common.setSpinnerItemSelectedByValue(spChange, content);
			spChange.setEnabled(false);
		} else {
			// For a new appointment only the address and phone are prefilled from the user info;
			// the time, switch and return address start empty.
			UserInfo info = getUserInfo();
			etAddress.setText(info.getAddress());
			etPhone.setText(info.getPhone());
		}
	}

	private void initSpinner() {
		// The spinner options come from the infoChange string array, and the text of the selected
		// option is what the server receives as content.
		String[] changeArray = this.getResources().getStringArray(
				R.array.infoChange);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, changeArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spChange.setAdapter(adapter);
	}

	private void findView() {
		etTime = (EditText) findViewById(R.id.etTime);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etPhone = (EditText) findViewById(R.id.etPhone);
		switchDoor = (Switch) findViewById(R.id.switchDoor);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		etBackAddress = (EditText) findViewById(R.id.etBackAddress);
		spChange = (Spinner) findViewById(R.id.spChange);
	}

	private void setListener() {
		// The activity itself receives these clicks and onClick dispatches them by view id.
		etTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		switchDoor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the switch on copies the current pickup address into the return address
				// once; later edits to the pickup address are not mirrored, and turning it off
				// clears the field.
				if (isChecked) {
					etBackAddress.setText(etAddress.getText().toString());
				} else {
					etBackAddress.setText("");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.etTime:
			// The picked date is written into etTime by datelistener.
			Common.showDateDialog(this, datelistener);
			break;
		case R.id.btnSubmit:
			// isCancel is fixed by initData, so the same button either cancels an unprocessed
			// record or submits a new one.
			if(isCancel){
				cancelYuYue();
			}else{
				submitData();	
			}
			
			break;
		default:
			break;
		}

	}

	private void cancelYuYue() {
	    
	        // Without a connection no request is queued; only the network message is shown.
	        if(Common.checkConnection(this)){
                StringRequest request = new StringRequest(Request.Method.POST,Urls.URL_COMMON,
                            new Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    try {
                                        Log.d("Cancel预约审车", response);
                                        JSONObject retJson = new JSONObject(response);
                                        // Shows the message field from the response and, unless
                                        // parsing throws, closes the screen one second later.
                                        m.showTextLong(retJson.getString("message"));
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        // The one-second delay keeps the toast visible before the
                                        // activity finishes.
                                        new Handler().postDelayed(new Runnable() {
                                            
                                            @Override
                                            public void run() {
                                                XinXiBianGengActivity.this.finish();
                                                
                                            }
                                        }, 1000);
                                    }catch(Exception ex){
                                        m.showTextLong(ex.getMessage());
                                    }
                                    
                                }}, new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        m.showTextLong(getString(R.string.network_enable));
                                    }
                                }) {
                            @Override
                            protected Map<String, String> getParams()
                                    throws AuthFailureError {
                                // Sends the delinfochange action with the user id and the record
                                // id, the same action the list screen uses for deletion.
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("enews", "delinfochange");
                                map.put("userid", getUserInfo().getUserid());
                                if(ID=="")
                                    ID=getIntent().getStringExtra("id");
                                map.put("id", ID);
                                return map;
                            }

                        };
                        mQueue.add(request);
	            
	            
	        }else{
	            m.showTextLong(getString(R.string.network_enable));
	        }
	}

	private void submitData() {

		// The checks run in order and only the first failure is reported: empty time, pickup
		// address, return address, phone, and then the phone format through Common.isMobileNO.
		String msg = "";
		if (TextUtils.isEmpty(etTime.getText().toString())) {
			msg = "请选择预约时间";
		} else if (TextUtils.isEmpty(etAddress.getText().toString())) {
			msg = "请填写上门地址";
		} else if (TextUtils.isEmpty(etBackAddress.getText().toString())) {
			msg = "请填写送回地址";
		} else if (TextUtils.isEmpty(etPhone.getText().toString())) {
			msg = "请填写联系电话";
		} else if(!Common.isMobileNO(etPhone.getText().toString())){
			msg = "请填写正确的电话号码";
		}

		if (msg.length() > 0) {
			m.showTextShort(msg);
		} else {
			// The progress dialog is dismissed in both the response's finally block and the error
			// listener, so it closes whatever the outcome.
			pDialog = Common.showProgressDialog(this);
			pDialog.show();
			StringRequest request = new StringRequest(
					Request.Method.POST,
					Urls.URL_COMMON,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							try {
								JSONObject rtnJson = new JSONObject(response);
								// State 0 means success; any other state shows the server's
								// message and keeps the form open for correction.
								if (rtnJson.getInt("state") == 0) {
									m.showTextShort("预约成功，请进入‘我的服务’查看详情");
									 new Handler().postDelayed(new Runnable() {

										@Override
										public void run() {
											finish();
											
										}}, 1000);
								} else {
									m.showTextShort(rtnJson.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								m.showTextLong(e.getMessage());
							}finally{
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							m.showTextLong(error.getMessage());
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley reads these parameters when it builds the request body, so they
					// reflect the form at send time; door is sent as 1 or 0.
					Map<String, String> map = new HashMap<String, String>();
					UserInfo info = getUserInfo();
					map.put("enews", "addinfochange");
					map.put("userid", info.getUserid());
					map.put("username", info.getUsername());
					map.put("appointmenttime", etTime.getText().toString());
					map.put("door", switchDoor.isChecked() ? "1" : "0");
					map.put("address", etAddress.getText().toString());
					map.put("phone", etPhone.getText().toString());
					map.put("content", spChange.getSelectedItem().toString());
					map.put("backaddress", etBackAddress.getText().toString());
					return map;
				}
			};
			mQueue.add(request);
		}
	}

	/**
	 * Keeps the picked date in its own fields and writes it into etTime.
	 */
	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		private int year;
		private int month;
		private int day;

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			year = myyear;
			month = monthOfYear;
			day = dayOfMonth;
			updateDate();
		}

		// 当日期改变时，修改TextView上的显示
		private void updateDate() {
			// DatePicker months are zero-based, hence month + 1, and there is no padding: year Y,
			// monthOfYear 2 and day 5 become Y-3-5.
			etTime.setText(year + "-" + (month + 1) + "-" + day);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers once the activity is gone.
		mQueue.stop();
	}

}
