/*
 * Base class for screens with a shared title bar. onCreate opens the USER_LOGIN_INFO preferences
 * and a Msg helper. setView wraps a content layout in BaseLayout and routes its left and right
 * buttons to onClick, which maps them to HandleTitleBarEvent(0) or HandleTitleBarEvent(1).
 * Subclasses must call setView before setTitleBar, which uses ly without a null check; SetTitle
 * skips a null ly. getUserInfo and getCardNoArray read stored user fields from the same
 * preferences.
 */
package com.dalrivia.didi.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.util.Msg;

/*
 * 基类Activity
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
	/**
	 * Null until setView runs.
	 */
	protected BaseLayout ly;
	protected SharedPreferences sp;
	protected Msg m;
    protected ProgressDialog pDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sp = getSharedPreferences("USER_LOGIN_INFO", MODE_PRIVATE);
		m = new Msg(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		// Any view other than the two title buttons does nothing here unless a subclass overrides
		// onClick.
		Button btnLeft = ly.leftButton;
		Button btnRight = ly.rightButton;
		if (v == btnLeft) {
			HandleTitleBarEvent(0);
		} else if (v == btnRight) {
			HandleTitleBarEvent(1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		hideSoftKeyboard();
	}
	
	public void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if the input method is active and a focused view has a
		// window token; otherwise nothing happens.
		if (imm.isActive() && getCurrentFocus() != null) {
			if (getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	public UserInfo getUserInfo(){
		UserInfo userinfo=new UserInfo();
		// Missing keys are read as empty strings, so every field gets a value even when nothing is
		// stored.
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

	protected String[] getCardNoArray()
	{
		// Non-empty card numbers 1 to 3 are each appended with a trailing comma, the last comma is
		// cut off, and the result is split. For example, cardno1=A and cardno3=C give "A,C," then
		// "A,C" then [A, C]. With none set, the method returns an empty array, because splitting
		// an empty string would yield one empty element.
		StringBuffer sb=new StringBuffer();
		if(!TextUtils.isEmpty(sp.getString("cardno1", "")))
		{
			sb.append(sp.getString("cardno1", "")+",");
		}
		if(!TextUtils.isEmpty(sp.getString("cardno2", "")))
		{
			sb.append(sp.getString("cardno2", "")+",");
		}
		if(!TextUtils.isEmpty(sp.getString("cardno3", "")))
		{
			sb.append(sp.getString("cardno3", "")+",");
		}
		return sb.length()>0?sb.toString().substring(0, sb.length()-1).split(","):new String[]{};
	}
	
	/**
	 * 设置TITLE上得文本信息
	 * @param title
	 */
	protected void SetTitle(String title) {
		if (ly != null) {
			ly.setTitle(title);
		}
	}
	
	/**
	 * 设置顶部TITLEBAR上得左右按钮信息
	 * @param leftBtnDraw 左按钮的背景图，值为0时不修改
	 * @param leftBtnText 左按钮的文字，值为空字符串时不修改
	 * @param rightBtnDraw 右按钮的背景图，值为0时不修改
	 * @param rightBtnText 右按钮的文字，值为空字符串时不修改
	 */
	protected void setTitleBar(int leftBtnDraw, String leftBtnText, int rightBtnDraw, String rightBtnText) {
		// A drawable of 0 or empty text leaves that property as it is. When both are unset for a
		// side, that button becomes INVISIBLE and keeps its layout space. The text arguments must
		// not be null.
		if (leftBtnDraw > 0 || leftBtnText.length() > 0) {
			ly.leftButton.setVisibility(View.VISIBLE);
			if (leftBtnDraw > 0) {
				ly.leftButton.setBackgroundResource(leftBtnDraw);
			}
			if (leftBtnText.length() > 0) {
				ly.leftButton.setText(leftBtnText);
			}
		} else {
			ly.leftButton.setVisibility(View.INVISIBLE);
		}
		
		if (rightBtnDraw > 0 || rightBtnText.length() > 0) {
			ly.rightButton.setVisibility(View.VISIBLE);
			if (rightBtnDraw > 0) {
				ly.rightButton.setBackgroundResource(rightBtnDraw);
			}
			if (rightBtnText.length() > 0) {
				ly.rightButton.setText(rightBtnText);
			}
		} else {
			ly.rightButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 设置Activity界面布局，带固定标题栏与动态内容区域
	 * @param contentResID 标题栏下面内容区域为动态部分，接收XML文件ID
	 */
	protected void setView(int contentResID) {
		// Each call builds a new BaseLayout and replaces the whole content view.
		ly = new BaseLayout(this, contentResID);
		setContentView(ly);
		ly.leftButton.setOnClickListener(this);
		ly.rightButton.setOnClickListener(this);
	}
	
	
	/**
	 * 显示一个消息提示
	 * @param msg 消息内容
	 */
	protected void showToast(String msg) {
		Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		t.show();
	}
	
	/**
	 * Receives 0 for the left title button and 1 for the right one.
	 */
	protected abstract void HandleTitleBarEvent(int ButtonID);
}
