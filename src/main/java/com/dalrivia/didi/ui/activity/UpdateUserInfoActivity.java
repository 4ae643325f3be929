/*
 * Edits the signed-in user's profile. setData fills the form from getUserInfo, and a tap on the
 * brand row opens CheLiangPinPaiActivity for a result that onActivityResult writes into tvPinpai.
 * submitData posts the form. On a reply with state 0, the returned data object is copied into the
 * shared preferences sp, the progress dialog is closed and the screen finishes after 1.5 seconds.
 * Any other state, a JSON error or a network error only closes the dialog and shows the failure
 * text.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserInfoActivity extends BaseActivity {
	private RequestQueue mQueue;
	private EditText etCarNo, etPhone, etTrueName, etAddress , etCardNo1;
	private TextView  tvPinpai;
	private Button btnSubmit;
	private LinearLayout layout_pinpai;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_updateuserinfo);
		SetTitle("修改个人信息");
		setTitleBar(R.drawable.title_back_selector, "", 0,"");
		findView();
		setData();
		// setData runs before the queue exists because it sends nothing; the queue only has to be
		// ready before the first submit click.
		mQueue = Volley.newRequestQueue(this);
	}
	
	private void findView(){
		layout_pinpai = (LinearLayout)findViewById(R.id.layout_pinpai);
		etCarNo = (EditText)findViewById(R.id.etCarNo);
		etPhone = (EditText)findViewById(R.id.etPhone);
		etTrueName = (EditText)findViewById(R.id.etTrueName);
		etAddress = (EditText)findViewById(R.id.etAddress);
		etCardNo1 = (EditText)findViewById(R.id.etCardNo1);
		tvPinpai = (TextView)findViewById(R.id.tvPinpai);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(this);
		layout_pinpai.setOnClickListener(this);
	}
	
	
	
	/**
	 * Each field mirrors one getter of the stored UserInfo; tvPinpai holds the brand, which
	 * getParams later sends as carBrand.
	 */
	private void setData(){
		UserInfo info = getUserInfo();
		etCarNo.setText(info.getUsername());
		etPhone.setText(info.getPhone());
		etTrueName.setText(info.getTruename());
		etAddress.setText(info.getAddress());
		etCardNo1.setText(info.getCardno1());
		tvPinpai.setText(info.getBrand());
	}
	
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btnSubmit:{
				submitData();
				break;
			}
			case R.id.layout_pinpai:{
				Intent it = new Intent(this, CheLiangPinPaiActivity.class);
				// Request code 0 is the code onActivityResult checks before it reads the PINPAI
				// extra.
				startActivityForResult(it, 0);
				break;
			}
			default:
				break;
		}
	}
		
	private void submitData(){
	   // With no connection nothing is sent, no dialog appears and only the network_enable string
	   // is shown.
	   if (Common.checkConnection(UpdateUserInfoActivity.this)) {
			// pDialog is shown before sending and must be dismissed on every outcome, so each
			// branch below first checks that it is non-null and showing.
			pDialog = Common.showProgressDialog(UpdateUserInfoActivity.this);
			pDialog.show();
		   
			StringRequest request = new StringRequest(Request.Method.POST,
				"http://203.0.113.10/e/member/doaction.php", new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG", s);
						try {
							JSONObject json = new JSONObject(s);
							int state = json.getInt("state");
							if(state == 0){
								m.showTextShort("操作成功");
								// getJSONObject and getString throw JSONException if data or any
								// of the seven keys is missing. The catch then shows failure, and
								// because commit comes last, a partial set of values is never
								// saved.
								JSONObject data = json.getJSONObject("data");
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("cardno1", data.getString("cardno1"));
								editor.putString("cardno2", data.getString("cardno2"));
								editor.putString("username", data.getString("username"));
								editor.putString("phone", data.getString("phone"));
								editor.putString("truename", data.getString("truename"));
								editor.putString("address", data.getString("address"));
								editor.putString("brand", data.getString("brand"));
								// commit writes synchronously, so the stored profile is updated
								// before the delayed finish runs.
								editor.commit();
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
								
								// finish is delayed 1500 ms so the success message is seen while
								// the form is still on screen.
								new Handler().postDelayed(new Runnable(){

									@Override
									public void run() {
										finish();
									}
									
								}, 1500);
							}else{
								m.showTextShort("操作失败");
								if (pDialog != null && pDialog.isShowing()) {
									pDialog.dismiss();
								}
							}
						         
						} catch (JSONException e) {
							e.printStackTrace();
							m.showTextShort("操作失败");
							if (pDialog != null && pDialog.isShowing()) {
								pDialog.dismiss();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				m.showTextShort("操作失败");
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The server's field names differ from the local ones: the brand goes out as
				// carBrand, and the user-name field's text is sent as username next to the stored
				// userid.
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "phoneeditinfo");
				map.put("userid", getUserInfo().getUserid());
				map.put("username", etCarNo.getText().toString());
				map.put("phone", etPhone.getText().toString());
				map.put("carBrand", tvPinpai.getText().toString());
				map.put("truename", etTrueName.getText().toString());
				map.put("address", etAddress.getText().toString());
				map.put("cardno1", etCardNo1.getText().toString());
				
				return map;
			}
		};		
		mQueue.add(request);
	  }
		else {
			m.showTextShort(getString(R.string.network_enable));
		}
	}
	
	
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		switch (buttonId) {
		case 0:
			finish();
			break;

		default:
			break;
		}	
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK updates the brand; a null Intent keeps the current
		// brand text.
		if(requestCode == 0 && resultCode == RESULT_OK){
			if(data != null){
				tvPinpai.setText(data.getStringExtra("PINPAI"));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping the activity cancels queued requests tagged with this activity, while the queue
		// itself runs until onDestroy stops it.
		mQueue.cancelAll(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

}
