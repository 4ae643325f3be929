/*
 * Shows the logged-in user's profile from the "USER_LOGIN_INFO" preferences and offers links to
 * edit the profile, change the password, open messages and log out. onCreate opens the preferences
 * before any view work. onResume calls loadData, which builds a UserInfo through getUserInfo and
 * fills the text views. Logging out clears every stored key, resets the push alias and opens the
 * login screen.
 */
package com.dalrivia.didi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.LoginActivity;
import com.dalrivia.didi.ui.activity.UpdatePwdActivity;
import com.dalrivia.didi.ui.activity.UpdateUserInfoActivity;
import com.dalrivia.didi.ui.activity.UserMessageActivity;

import java.util.Set;

/**
 * 右侧菜单
 * Right menu: shows the stored profile and links to edit profile, change password, the message
 * box and log out.
 */
public class RightMenuFragment extends Fragment implements View.OnClickListener
{
	
	private TextView tvTrueName;
	private TextView tvBrand;
	private TextView tvCardNo;
	private TextView tvPhone;
	private TextView tvCarCard;
	private TextView tvUserLevel;
	private Button btnExit;
	/**
	 * Assigned in onCreate and used by getUserInfo and logout, so calling either before onCreate
	 * throws a NullPointerException.
	 */
	private SharedPreferences sp;
    private RelativeLayout layout_UpdateUserInfo;  //修改个人信息
    private RelativeLayout layout_UpdatePwd;//修改密码
    private RelativeLayout layout_UserMsg;//消息箱
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Uses the same preferences name as the left menu, so both menus read one store and logout
		// empties it for both.
		sp=getActivity().getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_menu_right, container, false);
		findView(v);
		return v;
	}

	/**
	 * Registers the listener on the exit button and the three layout rows only. The text views
	 * just display data.
	 */
	private void findView(View v)
	{
		btnExit=(Button) v.findViewById(R.id.btnExit);
		btnExit.setOnClickListener(this);
		tvTrueName=(TextView) v.findViewById(R.id.tvTrueName);
		tvBrand=(TextView) v.findViewById(R.id.tvBrand);
		tvCardNo=(TextView) v.findViewById(R.id.tvCardNo);
		tvPhone=(TextView) v.findViewById(R.id.tvPhone);
		tvCarCard=(TextView) v.findViewById(R.id.tvCarCard);
		tvUserLevel=(TextView) v.findViewById(R.id.tvUserLevel);
        layout_UpdateUserInfo = (RelativeLayout) v.findViewById(R.id.layout_UpdateUserInfo);
        layout_UpdatePwd = (RelativeLayout) v.findViewById(R.id.layout_UpdatePwd);
        layout_UserMsg = (RelativeLayout) v.findViewById(R.id.layout_UserMsg);
        layout_UpdateUserInfo.setOnClickListener(this);
        layout_UpdatePwd.setOnClickListener(this);
        layout_UserMsg.setOnClickListener(this);

	}

	/**
	 * Rebuilds the profile on each resume, so values stored while another screen was open show on
	 * return.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		loadData();
	}

	/**
	 * Missing keys give empty text, and the level then reads just "Lv.".
	 */
	private void loadData()
	{
		UserInfo userInfo=getUserInfo();
		tvTrueName.setText(userInfo.getTruename());
		tvBrand.setText(userInfo.getBrand());
		tvCardNo.setText(userInfo.getCardno1());
		tvPhone.setText(userInfo.getPhone());
		tvCarCard.setText(userInfo.getUsername());
		tvUserLevel.setText("Lv."+userInfo.getGroupname());
		// After logout every key reads as "", so the group id is not "2" and the VIP icon is removed.
		tvUserLevel.setCompoundDrawables(null, null, null, null);
		if(userInfo.getGroupid().trim().equals("2")){
			Drawable drawable=getResources().getDrawable(R.drawable.icon_vip);
			// setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
			// width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUserLevel.setCompoundDrawables(drawable, null, null, null);
		}
	}
	
	
	/**
	 * Builds a new UserInfo on each call from twelve keys, each defaulting to "". The
	 * getGroupid().trim() call in loadData depends on this default.
	 */
	public UserInfo getUserInfo(){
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
	
	
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId()){
		
		case R.id.btnExit:
			// commit writes synchronously, so the store is already empty when LoginActivity
			// starts.
			SharedPreferences.Editor editor=sp.edit();
			editor.clear();
			editor.commit();
			//清空极光别名
    		JPushInterface.setAlias(getActivity(), "", new TagAliasCallback() {
    			
    			@Override
    			public void gotResult(int code, String alias, Set<String> tags)
    			{
    				//JPushInterface.setAlias 为异步方法，结果无需处理
    			}
    		});
			// The current activity is not finished here, so it stays beneath the login screen.
			Intent it=new Intent(getActivity(),LoginActivity.class);
			startActivity(it);
			
			break;
            // There is no default case, so a click on any other id does nothing.
            case R.id.layout_UserMsg:
                Intent it4 = new Intent(getActivity(),UserMessageActivity.class);
                startActivity(it4);
                break;
            case R.id.layout_UpdatePwd:
                Intent it3 = new Intent(getActivity(),UpdatePwdActivity.class);
                startActivity(it3);
                break;
            case R.id.layout_UpdateUserInfo:
                Intent it2 = new Intent(getActivity(),UpdateUserInfoActivity.class);
                startActivity(it2);
                break;
		}
	}
}
