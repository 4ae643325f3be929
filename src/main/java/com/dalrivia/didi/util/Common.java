/*
 * Static helpers the screens call around their network forms: reading the stored login profile,
 * checking input, checking connectivity before a request, and showing dialogs. They keep no state
 * apart from the compiled phone pattern.
 */
package com.dalrivia.didi.util;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.widget.Spinner;

import com.dalrivia.didi.bean.UserInfo;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.regex.Pattern;

/*
 * 公共方法
 */
public class Common {

	/**
	 * Compiled once. It is anchored and matches 1, then a digit from 3 to 9, then nine more
	 * digits, so exactly 11 digits. Ten digits, or a second digit of 2, fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 读取登录信息，与 BaseActivity.getUserInfo 相同的键，缺少的键为空字符串
	 */
	public static UserInfo getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
		UserInfo userinfo = new UserInfo();
		userinfo.setUserid(sp.getString("userid", ""));
		userinfo.setAddress(sp.getString("address", ""));
		userinfo.setBrand(sp.getString("brand", ""));
		userinfo.setCardno1(sp.getString("cardno1", ""));
		userinfo.setCardno2(sp.getString("cardno2", ""));
		userinfo.setCardno3(sp.getString("cardno3", ""));
		userinfo.setEmail(sp.getString("email", ""));
		userinfo.setGroupid(sp.getString("groupid", ""));
		userinfo.setGroupname(sp.getString("groupname", ""));
		userinfo.setPhone(sp.getString("phone", ""));
		userinfo.setTruename(sp.getString("truename", ""));
		userinfo.setUsername(sp.getString("username", ""));
		return userinfo;
	}

	/**
	 * 加载对话框，由调用者 show()
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		// Cancelable, so the back key can close the dialog while the request keeps running; the
		// listeners dismiss it only if it is still showing.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * 接口加密, 客户端进行解密: 查询接口返回 UTF-8 JSON 的 Base64
	 */
	public static String decode(String response) {
		try {
			// trim removes whitespace around the reply. Input that is not valid Base64 throws
			// IllegalArgumentException, and the reply is then returned unchanged.
			return new String(Base64.decode(response.trim(), Base64.DEFAULT), Charset.forName("UTF-8"));
		} catch (IllegalArgumentException e) {
			return response;
		}
	}

	/**
	 * 根据值选中下拉框的项
	 */
	public static void setSpinnerItemSelectedByValue(Spinner spinner, String value) {
		// Compares each item's String.valueOf text with value and stops at the first match; when
		// nothing matches, the current selection stays as it is.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (String.valueOf(spinner.getItemAtPosition(i)).equals(value)) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}

	/**
	 * 日期选择对话框，默认今天
	 */
	public static void showDateDialog(Context context, OnDateSetListener listener) {
		Calendar c = Calendar.getInstance();
		// Calendar months are 0-based, which is what DatePickerDialog expects, and the listener
		// gets the same 0-based month back.
		new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 是否为11位大陆手机号
	 */
	public static boolean isMobileNO(String mobiles) {
		// A null number returns false instead of throwing.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * 网络是否连接
	 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and a missing active network both count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 拨打客服电话
	 */
	public static void callPhone(Context context) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Constants.PHONE_NUMBER));
		// NEW_TASK lets a context that is not an Activity start the call screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
