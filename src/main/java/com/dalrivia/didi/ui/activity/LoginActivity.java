/*
 * Checks the username and password fields, posts them to the login endpoint, and on success stores
 * the returned profile under fixed keys before closing. The checks run in order and stop at the
 * first failure: empty username, then empty password, then no network. A progress dialog covers
 * the request and is dismissed on both the success path and the error path. The request queue is
 * created in onCreate and stopped in onDestroy.
 */
package com.dalrivia.didi.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * These keys match the UserInfo fields and the keys Common.getUserInfo reads back, so adding a
	 * profile field means changing all three places.
	 */
	private static final String[] KEYS = { "userid", "username", "groupid", "groupname", "truename", "phone",
			"address", "brand", "email", "cardno1", "cardno2", "cardno3" };
	private EditText etUserName, etPassword;
	private RequestQueue mQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_login);
		SetTitle("登录");
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		mQueue = Volley.newRequestQueue(this);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.btnLogin) {
			login();
		}
	}

	private void login() {
		final String username = etUserName.getText().toString();
		final String password = etPassword.getText().toString();
		// isEmpty checks only the length, so a username made only of spaces passes this check.
		if (TextUtils.isEmpty(username)) {
			m.showTextShort("请输入用户名");
		} else if (TextUtils.isEmpty(password)) {
			m.showTextShort("请输入密码");
		} else if (!Common.checkConnection(this)) {
			m.showTextShort(getString(R.string.network_enable));
		} else {
			pDialog = Common.showProgressDialog(this);
			pDialog.show();
			StringRequest stringRequest = new StringRequest(Method.POST, Urls.URL_LOGIN,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject retJson = new JSONObject(response);
								// A state of 0 means success. getInt throws JSONException when
								// state is missing or not a number, and the catch below handles
								// that.
								if (retJson.getInt("state") == 0) {
									JSONObject data = retJson.getJSONObject("data");
									SharedPreferences.Editor editor = sp.edit();
									for (String key : KEYS) {
										// optString gives an empty string for a key the server
										// omits. Every key is therefore rewritten on each login,
										// and no value from an earlier login remains.
										editor.putString(key, data.optString(key));
									}
									// commit writes synchronously, so the profile is saved before
									// finish is called.
									editor.commit();
									m.showTextShort("登录成功");
									finish();
								} else {
									m.showTextShort(retJson.getString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								m.showTextShort(e.getMessage());
							} finally {
								// The finally block dismisses the dialog whether parsing succeeded
								// or threw.
								if (pDialog != null && pDialog.isShowing())
									pDialog.dismiss();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							m.showTextShort(getString(R.string.network_enable));
							if (pDialog != null && pDialog.isShowing())
								pDialog.dismiss();
						}
					}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("enews", "login");
					map.put("username", username);
					map.put("password", password);
					return map;
				}
			};
			mQueue.add(stringRequest);
		}
	}

	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
}
