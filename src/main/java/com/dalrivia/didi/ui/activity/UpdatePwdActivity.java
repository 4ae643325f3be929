/*
 * Lets the signed-in user change their password. onCreate builds the view and a Volley queue, and
 * findView pre-fills the user-name field and sends button clicks to onClick. submitData then posts
 * the old password, the new password and its repeat, together with the stored user id and name.
 * The response callback reads the JSON "state" field, shows a success or failure message, and
 * closes the screen after 1.5 seconds. A network error only shows the failure message and leaves
 * the screen open.
 */
package com.dalrivia.didi.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity {
	private RequestQueue mQueue;
	private EditText etCarNo;
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etSurePwd;
	private Button btnSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_updatepwd);
		SetTitle("修改密码");
		setTitleBar(R.drawable.title_back_selector, "", 0,"");
		findView();
		// The queue is created before the user can tap submit, so submitData always finds it;
		// onDestroy also expects it to be non-null.
		mQueue = Volley.newRequestQueue(this);
	}
	
	private void findView(){
		etCarNo = (EditText)findViewById(R.id.etCarNo);
		etOldPwd = (EditText)findViewById(R.id.etOldPwd);
		etNewPwd = (EditText)findViewById(R.id.etNewPwd);
		etSurePwd = (EditText)findViewById(R.id.etSurePwd);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		// This field shows the stored user name, but getParams sends the stored name from
		// getUserInfo, not this field's text.
		etCarNo.setText(getUserInfo().getUsername());
		btnSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.btnSubmit:{
				submitData();
				break;
			}
			default:
				break;
		}
	}
	
	private void submitData(){
		
		StringRequest request = new StringRequest(Request.Method.POST,
				Urls.URL_UPDATE_PWD, new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.d("TAG", s);
						 try {
							JSONObject json = new JSONObject(s);
							int state = json.getInt("state");
							// Only state 0 counts as success; any other value, or a body that
							// fails to parse, shows the failure text.
							if(state == 0){
								m.showTextShort("操作成功");
							}
							else{
								m.showTextShort("操作失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							m.showTextShort("操作失败");
						}
						
						// The 1500 ms delayed finish runs after both success and failure
						// responses, so the message is shown before the screen closes.
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								finish();
							}
							
						}, 1500);

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				m.showTextShort("操作失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("enews", "phoneeditsafeinfo");
				UserInfo info = getUserInfo();
				map.put("userid", info.getUserid());
				map.put("username", info.getUsername());
				map.put("oldpassword", etOldPwd.getText().toString());
				map.put("password", etNewPwd.getText().toString());
				map.put("repassword", etSurePwd.getText().toString());
				map.put("email", "");
				
				return map;
			}
		};
		
		// The activity itself is the tag, which lets onDestroy cancel this request by the same
		// object.
		request.setTag(this);
		mQueue.add(request);
	}
	
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		// Button id 0 closes the screen; every other id is ignored.
		if (buttonId == 0){
			finish();
		}	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll(this);
		mQueue.stop();
	}
}
