/*
 * Serves as the insurance menu: it inflates a layout of entry rows, sends all their clicks to one
 * handler, and refreshes the membership label each time it resumes. onClick reads the stored user
 * info on every tap. Most entries open their screen only when a user id is present and send the
 * user to LoginActivity otherwise. The two VIP-only entries require group id "2" and show a toast
 * instead. The upgrade entry opens WebViewActivity on the VIP page.
 */
package com.dalrivia.didi.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.BaoXianBaiKeActivity;
import com.dalrivia.didi.ui.activity.DianHuaTouBaoActivity;
import com.dalrivia.didi.ui.activity.DianhuaBaoXianActivity;
import com.dalrivia.didi.ui.activity.FuZhuDingZeActivity;
import com.dalrivia.didi.ui.activity.JingQueBaoJiaActivity;
import com.dalrivia.didi.ui.activity.LoginActivity;
import com.dalrivia.didi.ui.activity.WebViewActivity;
import com.dalrivia.didi.ui.activity.YiJianJiuYuanActivity;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Msg;
import com.dalrivia.didi.util.Urls;

public class BaoxianFragment extends Fragment implements View.OnClickListener {

	/**
	 * Toast helper bound to the hosting activity, created in onCreate before any view exists.
	 */
	private Msg m;
	private LinearLayout layout_xieZhuLiPei;
	private LinearLayout layout_dianhuaTouBao;
	private LinearLayout layout_jingquebaojia;
	private LinearLayout layout_baoxianjisuan;
	private LinearLayout layout_BaoXianBaiKe;
	private LinearLayout layout_FuZhuDingZe;
	private LinearLayout layout_yijianjiuyuan;
	private TextView tvUpgradeToVip;
	private TextView tvVip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m = new Msg(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_baoxian, container, false);
		findViews(v);
		return v;
	}

	/**
	 * 初始化控件
	 */
	private void findViews(View v) {
		layout_xieZhuLiPei = (LinearLayout) v.findViewById(R.id.layout_xieZhuLiPei);
		layout_dianhuaTouBao = (LinearLayout) v.findViewById(R.id.layout_dianHuaTouBao);
		layout_jingquebaojia = (LinearLayout) v.findViewById(R.id.layout_jingquebaojia);
		layout_baoxianjisuan = (LinearLayout) v.findViewById(R.id.layout_baoxianjisuan);
		layout_FuZhuDingZe = (LinearLayout) v.findViewById(R.id.layout_FuZhuDingZe);
		layout_BaoXianBaiKe = (LinearLayout) v.findViewById(R.id.layout_BaoXianBaiKe);
		layout_yijianjiuyuan = (LinearLayout) v.findViewById(R.id.layout_yijianjiuyuan);
		tvUpgradeToVip = (TextView) v.findViewById(R.id.tvUpgradeToVip);
		tvVip = (TextView) v.findViewById(R.id.tvVip);
		// Every entry row and the upgrade label share this fragment as their listener. tvVip gets
		// no listener and only shows status.
		layout_xieZhuLiPei.setOnClickListener(this);
		layout_dianhuaTouBao.setOnClickListener(this);
		layout_jingquebaojia.setOnClickListener(this);
		layout_baoxianjisuan.setOnClickListener(this);
		layout_BaoXianBaiKe.setOnClickListener(this);
		layout_FuZhuDingZe.setOnClickListener(this);
		tvUpgradeToVip.setOnClickListener(this);
		layout_yijianjiuyuan.setOnClickListener(this);
	}

	/**
	 * tvVip is reset first so an earlier state does not linger, then the text is chosen by group
	 * id. An empty id means not logged in, "2" adds the VIP text and icon, and any other value
	 * leaves the label blank. Because of trim(), a padded " 2 " still counts as VIP.
	 */
	public void onResume() {
		super.onResume();
		String vip = Common.getUserInfo(getActivity()).getGroupid().trim();
		tvVip.setText("");
		tvVip.setCompoundDrawables(null, null, null, null);
		if (TextUtils.isEmpty(vip)) {
			tvVip.setText("暂未登录");
		} else if (vip.equals("2")) {
			tvVip.setText("您是VIP会员");
			Drawable drawable = getResources().getDrawable(R.drawable.icon_vip);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
			// minimum size here; without bounds the icon would not appear.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvVip.setCompoundDrawables(drawable, null, null, null);
		}
	};

	@Override
	public void onClick(View v) {
		// User info is read fresh on each click, so a login or upgrade since the last resume takes
		// effect. One Intent is reused, and each case sets its target class.
		UserInfo u = Common.getUserInfo(getActivity());
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.tvUpgradeToVip:
			if (!TextUtils.isEmpty(u.getUserid())) {
				it.setClass(getActivity(), WebViewActivity.class);
				// "RIGHT_TITLE" is sent only for the VIP page; the calculator page sends just URL
				// and TITLE.
				it.putExtra("RIGHT_TITLE", "1");
				it.putExtra("TITLE", "开通VIP");
				it.putExtra("URL", Urls.URL_VIP);
				startActivity(it);
			} else {
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layout_baoxianjisuan:
			if (!TextUtils.isEmpty(u.getUserid())) {
				it.setClass(getActivity(), WebViewActivity.class);
				it.putExtra("URL", Urls.URL_CALCULATE);
				it.putExtra("TITLE", "保险计算");
				startActivity(it);
			} else {
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layout_jingquebaojia:
			if (!TextUtils.isEmpty(u.getUserid())) {
				it.setClass(getActivity(), JingQueBaoJiaActivity.class);
				startActivity(it);
			} else {
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layout_dianHuaTouBao:
			if (!TextUtils.isEmpty(u.getUserid())) {
				it.setClass(getActivity(), DianHuaTouBaoActivity.class);
				startActivity(it);
			} else {
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layout_xieZhuLiPei:
			// The VIP entries check group id "2" rather than login, so a logged-out user also just
			// gets the toast.
			if (u.getGroupid().trim().equals("2")) {
				it.setClass(getActivity(), DianhuaBaoXianActivity.class);
				startActivity(it);
			} else {
				m.showTextShort("VIP用户才能使用此功能");
			}
			break;
		case R.id.layout_yijianjiuyuan:
			if (u.getGroupid().trim().equals("2")) {
				it.setClass(getActivity(), YiJianJiuYuanActivity.class);
				startActivity(it);
			} else {
				m.showTextShort("VIP用户才能使用此功能");
			}
			break;
		case R.id.layout_BaoXianBaiKe:
			if (!TextUtils.isEmpty(u.getUserid())) {
				it.setClass(getActivity(), BaoXianBaiKeActivity.class);
				startActivity(it);
			} else {
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
			break;
		case R.id.layout_FuZhuDingZe:
			if (!TextUtils.isEmpty(u.getUserid())) {
				it.setClass(getActivity(), FuZhuDingZeActivity.class);
				startActivity(it);
			} else {
				it.setClass(getActivity(), LoginActivity.class);
				startActivity(it);
			}
			break;
		default:
			break;
		}
	}
}
