/*
 * Displays the left-hand menu: the user's name, level and seven per-service counters, with rows
 * that open each service's list screen. onCreateView inflates the layout and findViews binds every
 * field, so these must run before onResume calls loadData, which writes into those fields.
 * loadData rereads the "USER_LOGIN_INFO" preferences on every resume. onClick dispatches on the
 * clicked view's id and starts the matching activity.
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
import android.widget.TableRow;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.BuBanZhengJianListActivity;
import com.dalrivia.didi.ui.activity.CheLiangBianGengListActivity;
import com.dalrivia.didi.ui.activity.CheLiangGuoHuListActivity;
import com.dalrivia.didi.ui.activity.LuQiaoFeiListActivity;
import com.dalrivia.didi.ui.activity.WebViewActivity;
import com.dalrivia.didi.ui.activity.XinXiBianGengListActivity;
import com.dalrivia.didi.ui.activity.YuYueShenCheListActivity;
import com.dalrivia.didi.ui.activity.YuYueShenZhengListActivity;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Urls;

/**
 * Acts as the single click listener for the seven rows and the VIP button registered in findViews.
 */
public class LeftMenuFragment extends Fragment implements View.OnClickListener
{
	
	/**
	 * All view fields are null until onCreateView has run findViews.
	 */
	private TextView tvCarCard;
    private TextView tvUserLevel;

	/**
	 * Each count view shows one int counter read from preferences in loadData.
	 */
	private TextView tvShenCheNum;
	private TextView tvShenZhengNum;
	private TextView tvLuQiaoNum;
	private TextView tvCheLiangGuoHuNum;
	private TextView tvCheLiangBianGengNum;
    private TextView tvXinXiBianGengNum;
    private TextView tvBuBanZhengJianNum;
	
	private TableRow trYuYueShenChe;
	private TableRow trYuYueShenZheng;
	private TableRow trLuQiqoJiaoFei;
	private TableRow trCheLiangGuoHu;
	private TableRow trCheLiangBianGeng;
    private TableRow trXinXiBianGeng;
    private TableRow trBuBanZhengJian;
	private Button btnUpVip;
	
	
	/**
	 * Only calls super and keeps no state of its own.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_menu_left, container, false);
		findViews(v);
		return v;
	}

	/**
	 * Each cast must match the widget type in fragment_menu_left. A missing id leaves a field
	 * null, which fails with a NullPointerException at setOnClickListener or in loadData.
	 */
	private void findViews(View v)
	{
		tvCarCard = (TextView) v.findViewById(R.id.tvCarCard);
		tvUserLevel = (TextView) v.findViewById(R.id.tvUserLevel);
		tvShenCheNum = (TextView) v.findViewById(R.id.tvShenCheNum);
		tvShenZhengNum = (TextView) v.findViewById(R.id.tvShenZhengNum);
		tvLuQiaoNum = (TextView) v.findViewById(R.id.tvLuQiaoNum);
		tvCheLiangGuoHuNum = (TextView) v.findViewById(R.id.tvCheLiangGuoHuNum);
		trYuYueShenChe = (TableRow) v.findViewById(R.id.trYuYueShenChe);
		trYuYueShenZheng = (TableRow) v.findViewById(R.id.trYuYueShenZheng);
		trLuQiqoJiaoFei = (TableRow) v.findViewById(R.id.trLuQiqoJiaoFei);
		trCheLiangGuoHu = (TableRow) v.findViewById(R.id.trCheLiangGuoHu);
		trCheLiangBianGeng = (TableRow) v.findViewById(R.id.trCheLiangBianGeng);
        trXinXiBianGeng = (TableRow) v.findViewById(R.id.trXinXiBianGeng);
        trBuBanZhengJian = (TableRow) v.findViewById(R.id.trBuBanZhengJian);
		tvCheLiangBianGengNum = (TextView) v.findViewById(R.id.tvCheLiangBianGengNum);
        tvXinXiBianGengNum = (TextView) v.findViewById(R.id.tvXinXiBianGengNum);
        tvBuBanZhengJianNum = (TextView) v.findViewById(R.id.tvBuBanZhengJianNum);
		btnUpVip = (Button) v.findViewById(R.id.btnUpVip);
		
		// Only the rows and the button get the listener; the text views are display-only.
		trCheLiangBianGeng.setOnClickListener(this);
        trXinXiBianGeng.setOnClickListener(this);
		trYuYueShenChe.setOnClickListener(this);
        trBuBanZhengJian.setOnClickListener(this);
        trYuYueShenZheng.setOnClickListener(this);
		trLuQiqoJiaoFei.setOnClickListener(this);
		trCheLiangGuoHu.setOnClickListener(this);
		btnUpVip.setOnClickListener(this);
	}

	/**
	 * Reloading on every resume lets counters written to preferences while another screen was in
	 * front show when the user returns.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		loadData();

	}

	/**
	 * Needs an attached activity, since getActivity() is dereferenced. Missing string keys show
	 * "未登录" and missing counters show 0. Keys are looked up exactly as spelled here, so
	 * "XinxiBianGengNum" with a lowercase x is a different key from "XinXiBianGengNum".
	 */
	private void loadData()
	{
		//加载index用户数据
		SharedPreferences sp=getActivity().getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
		tvCarCard.setText(sp.getString("username", "未登录"));
		// The group id comes from Common.getUserInfo rather than this preferences object. It is
		// trimmed, so a stored " 2 " still gets the VIP icon; any other group has none.
		tvUserLevel.setCompoundDrawables(null, null, null, null);
		if(Common.getUserInfo(getActivity()).getGroupid().trim().equals("2")){
			Drawable drawable=getResources().getDrawable(R.drawable.icon_vip);
			// setCompoundDrawables draws nothing without bounds, so the icon is given its minimum
			// size here.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvUserLevel.setCompoundDrawables(drawable, null, null, null);
		}
		// With no stored group name this reads "Lv.未登录".
		tvUserLevel.setText("Lv."+sp.getString("groupname", "未登录"));
		// Appending "" turns the int into text; passing the int to setText would be taken as a
		// string resource id.
		tvShenCheNum.setText(sp.getInt("ShenCheNum", 0)+"");
		tvShenZhengNum.setText(sp.getInt("ShenZhengNum", 0)+"");
		tvLuQiaoNum.setText(sp.getInt("LuQiaoFeiNum", 0)+"");
		tvCheLiangGuoHuNum.setText(sp.getInt("QiCheGuoHuNum", 0)+"");
		tvBuBanZhengJianNum.setText(sp.getInt("BuBanZhengJianNum", 0)+"");
        tvCheLiangBianGengNum.setText(sp.getInt("CheLiangBianGengNum", 0)+"");
		tvXinXiBianGengNum.setText(sp.getInt("XinxiBianGengNum", 0)+"");
	}

	@Override
	public void onClick(View v)
	{
		// One Intent is reused by every case; for an unmatched id it is built and never started.
		Intent it=new Intent();
		
		switch(v.getId()){
		case R.id.btnUpVip:
			it.setClass(getActivity(), WebViewActivity.class);
			// WebViewActivity receives the page in the "URL" extra and the heading in the "TITLE"
			// extra.
			it.putExtra("URL", Urls.URL_VIP);
			it.putExtra("TITLE", "开通VIP");
			startActivity(it);
			
			break;

		case R.id.trYuYueShenChe:
			// The list screens are started with no extras.
			it.setClass(getActivity(), YuYueShenCheListActivity.class);
			startActivity(it);
			break;
			
		case R.id.trYuYueShenZheng:
			it.setClass(getActivity(), YuYueShenZhengListActivity.class);
			startActivity(it);
			break;
			
		case R.id.trLuQiqoJiaoFei:
			it.setClass(getActivity(), LuQiaoFeiListActivity.class);
			startActivity(it);
			break;
			
		case R.id.trCheLiangGuoHu:
			it.setClass(getActivity(), CheLiangGuoHuListActivity.class);
			startActivity(it);
			break;
			
		case R.id.trCheLiangBianGeng:
			it.setClass(getActivity(), CheLiangBianGengListActivity.class);
			startActivity(it);
			break;

        case R.id.trXinXiBianGeng:
            it.setClass(getActivity(), XinXiBianGengListActivity.class);
            startActivity(it);
            break;

        case R.id.trBuBanZhengJian:
            it.setClass(getActivity(), BuBanZhengJianListActivity.class);
            startActivity(it);
            break;
		// Ids of views without a registered listener can't reach here, so nothing is done.
		default:
			break;
		}
	}

}
