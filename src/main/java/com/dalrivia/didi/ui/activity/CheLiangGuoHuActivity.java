/*
 * Lets the user book a vehicle transfer or view and cancel an existing booking, switching mode on
 * the Intent's "flag" extra. onCreate binds views, wires listeners, creates the shared Volley
 * queue and then calls loadData, which either fetches one booking and locks the form or pre-fills
 * phone and address from the stored user info. Submit clicks go to submitData or cancelYuYue
 * depending on isCancel, which only loadData sets. All three requests POST to Urls.URL_COMMON with
 * an "enews" action, share pDialog and dismiss it on every outcome.
 */
package com.dalrivia.didi.ui.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.dalrivia.didi.util.TimeUtils;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheLiangGuoHuActivity extends BaseActivity {

	/**
	 * Doubles as the submit button for a new booking and the cancel button for a pending one; in
	 * detail mode its label shows the server state.
	 */
	private Button btnSubmit;
	private RadioGroup rgGuoHu;
	/**
	 * Holds the address input; it is visible only while the door-pickup radio button is checked.
	 */
	private LinearLayout layout_shangmen;
	private EditText etAddress, etTime, etPhone;
	private RadioButton rbDaiBan, rbShangMen;

	private RequestQueue mQueue;
	/**
	 * Id of the booking shown in detail mode. It stays "" for a new booking, but cancelYuYue only
	 * runs after loadData has stored the extra here.
	 */
	private String ID = "";
	/**
	 * Set only when a fetched booking is still "未处理", which turns the submit button into a cancel
	 * button.
	 */
	private boolean isCancel = false; // 判断提交按钮是否用于取消预约

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_cheliangguohu);
		SetTitle("车辆过户");
		setTitleBar(R.drawable.back_bg, "", 0, "");
		// findView must run before setListener, because the listeners are attached to the views it
		// looks up.
		findView();
		setListener();
		// The queue must exist before loadData adds its request; onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);
		// Checked after setListener so the change listener fires and hides the pickup-address
		// layout by default.
		rgGuoHu.check(R.id.rbDaiBan);
		loadData();
	}

	private void loadData() {
		Intent it = getIntent();
		// A flag extra of 1 means an existing booking opened from the list, which also passes "id"
		// and "userid"; any other value, or no Intent, starts a new booking.
		if (it != null && it.getIntExtra("flag", 0) == 1) {// 此页面是预约显示详情
			if (Common.checkConnection(CheLiangGuoHuActivity.this)) {
				pDialog = Common.showProgressDialog(CheLiangGuoHuActivity.this);
				pDialog.show();
				final String id = it.getStringExtra("id");
				this.ID = id;
				final String userid = it.getStringExtra("userid");
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST,
						Urls.URL_COMMON,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String str) {
								try {
									// This response is run through Common.decode before it is
									// parsed as JSON.
									str = Common.decode(str);
									Log.d("Result", str);
									JSONObject retJson = new JSONObject(str);
									// A "state" of 0 means success; any other value shows the
									// server's "message" instead.
									if (retJson.getInt("state") == 0) {
										JSONObject json = retJson
												.getJSONObject("data");
										String time = json
												.getString("appointmenttime");
										// Reformats the stored appointment time to "yyyy-MM-dd"
										// and makes the field read-only, so tapping it no longer
										// opens the date dialog.
										etTime.setText(TimeUtils.formatDate(
												time, "yyyy-MM-dd"));
										etTime.setEnabled(false);
										etPhone.setText(json.getString("phone"));
										etPhone.setEnabled(false);
										String state = json.getString("state");
										// Any state other than "未处理" is shown as the button label
										// and disables the button, so only a pending booking can
										// be cancelled.
										if (!state.equals("未处理")) { // 已经处理预约
											btnSubmit.setEnabled(false);
											btnSubmit.setText(state);
										} else {
											isCancel = true;
											btnSubmit.setText("取消预约");
										}
										String mode = json.getString("mode");
										String address = json
												.getString("address");
										etAddress.setText(address);
										// Only the door-pickup mode switches the radio group and
										// shows the address; otherwise the default agent option
										// set in onCreate stays checked.
										if (mode.trim().equals("上门收取资料")) {
											rgGuoHu.check(R.id.rbShangMen);
											layout_shangmen
													.setVisibility(View.VISIBLE);
											etAddress.setEnabled(false);
										}
										// 设置所有控件不可点击
										rbDaiBan.setEnabled(false);
										rbShangMen.setEnabled(false);
										rgGuoHu.setEnabled(false);
									} else {
										m.showTextShort(retJson
												.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									m.showTextLong(e.getMessage());
								} finally {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								m.showTextShort(error.getMessage());
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("enews", "querytransfercar");
						// id and userid are the final locals captured from the Intent when the
						// request was built.
						map.put("id", id);
						map.put("userid", userid);
						return map;
					}
				};
				mQueue.add(stringRequest);
			} else {
				m.showTextShort(getString(R.string.network_enable));
			}
		} else { // 预约过户
			// New booking: phone and address start from the stored user profile and stay editable.
			UserInfo info = getUserInfo();
			etPhone.setText(info.getPhone());
			etAddress.setText(info.getAddress());
		}
	}

	private void findView() {
		etTime = (EditText) findViewById(R.id.etTime);
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		rgGuoHu = (RadioGroup) findViewById(R.id.rgGuoHu);
		layout_shangmen = (LinearLayout) findViewById(R.id.layout_shangmen);
		etAddress = (EditText) findViewById(R.id.etAddress);
		rbDaiBan = (RadioButton) findViewById(R.id.rbDaiBan);
		rbShangMen = (RadioButton) findViewById(R.id.rbShangMen);
	}

	private void setListener() {
		etTime.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		// Only affects whether the address layout is shown; the mode sent to the server is read
		// from rbShangMen in submitData.
		rgGuoHu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbDaiBan:
					layout_shangmen.setVisibility(View.GONE);
					break;
				case R.id.rbShangMen:
					layout_shangmen.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.etTime:
			Common.showDateDialog(CheLiangGuoHuActivity.this, datelistener);
			break;
		case R.id.btnSubmit:
			// isCancel decides what the same button does; it is false unless loadData found a
			// pending booking.
			if (isCancel) {
				cancelYuYue();
			} else {
				submitData();
			}
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void submitData() {
		String errorMsg = "";
		// Checks run in order: time, then phone present, then phone format, so only the first
		// failing one of these is reported.
		if (TextUtils.isEmpty(etTime.getText().toString())) {
			errorMsg = "请选择时间";
		} else if (TextUtils.isEmpty(etPhone.getText().toString())) {
			errorMsg = "请填写电话号码";
		} else if (!Common.isMobileNO(etPhone.getText().toString())) {
			errorMsg = "请输入正确的电话号码";
		}

		// With door pickup checked, an empty address sets the message last, so it replaces any
		// earlier error.
		if (rbShangMen.isChecked()) {
			if (TextUtils.isEmpty(etAddress.getText().toString())) {
				errorMsg = "请填写上门地址";
			}
		}

		if (errorMsg.length() > 0) {
			m.showTextShort(errorMsg);
		} else {
			if (Common.checkConnection(CheLiangGuoHuActivity.this)) {
				pDialog = Common.showProgressDialog(CheLiangGuoHuActivity.this);
				pDialog.show();
				StringRequest stringRequest = new StringRequest(
						Request.Method.POST,
						Urls.URL_COMMON,
						new Response.Listener<String>() {

							@Override
							public void onResponse(String str) {
								Log.d("result", str);
								try {
									JSONObject retJson = new JSONObject(str);
									// On success the user sees a toast and the activity closes
									// after 1000 ms, leaving time for the message to be read.
									if (retJson.getInt("state") == 0) {
										m.showTextShort("预约成功，请进‘我的服务’查看详情");
										Handler handler = new Handler();
										handler.postDelayed(new Runnable() {

											@Override
											public void run() {
												CheLiangGuoHuActivity.this
														.finish();
											}
										}, 1000);
									} else {// 预约失败
										m.showTextShort(retJson
												.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									m.showTextLong(e.getMessage());
								} finally {
									if (pDialog != null && pDialog.isShowing()) {
										pDialog.dismiss();
									}
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("error", String.valueOf(error.getMessage()));
								m.showTextShort(error.getMessage());
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						// Fields are read when Volley asks for the body, so they hold whatever the
						// form contains at that moment.
						UserInfo userinfo = getUserInfo();
						map.put("enews", "addtransfercar");
						map.put("userid", userinfo.getUserid());
						map.put("username", userinfo.getUsername());
						map.put("appointmenttime", etTime.getText().toString());
						map.put("phone", etPhone.getText().toString());
						// The address is sent in both modes; only the mode string tells the server
						// whether pickup is wanted.
						map.put("address", etAddress.getText().toString());
						// The mode text matches the string loadData compares against to restore
						// the pickup option.
						if (rbShangMen.isChecked()) {
							map.put("mode", "上门收取资料");
						} else {
							map.put("mode", "车管所内代办");
						}
						return map;
					}
				};
				mQueue.add(stringRequest);
			} else {
				m.showTextShort(getString(R.string.network_enable));
			}
		}
	}

	/**
	 * 取消预约车辆过户
	 */
	private void cancelYuYue() {
		// Unlike the other requests, this one runs without a connectivity check.
		pDialog = Common.showProgressDialog(this);
		pDialog.show();
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				Urls.URL_COMMON,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String str) {
						try {
							Log.d("Cancel预约审车", str);
							JSONObject retJson = new JSONObject(str);
							// Shows the server message whatever the "state" value is, then closes
							// after 2000 ms.
							m.showTextLong(retJson.getString("message"));
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							}, 2000);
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
						Log.e("取消预约审车ERROR", String.valueOf(error.getMessage()));
						m.showTextLong(error.getMessage());
						if (pDialog != null && pDialog.isShowing()) {
							pDialog.dismiss();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "deltransfercar");
				// ID is the booking id loadData stored from the Intent extra.
				map.put("id", ID);
				map.put("userid", getUserInfo().getUserid());
				return map;
			}
		};
		mQueue.add(stringRequest);
	}

	/**
	 * 监听日期选择完成事件
	 */
	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		private int year;
		private int month;
		private int day;

		@Override
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			this.year = myyear;
			this.month = monthOfYear;
			this.day = dayOfMonth;
			updateDate();
		}

		private void updateDate() {
			etTime.setText(new StringBuilder().append(year).append("-")
					.append(month + 1).append("-").append(day));
		}
	};

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		switch (buttonId) {
		// Id 0 closes the page; id 1 is accepted and does nothing.
		case 0:
			finish();
			break;
		case 1:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue means requests still pending get no callbacks after the activity is
		// gone.
		mQueue.stop();
	}

}
