/*
 * Shows the service entries and sends each tap to a screen, gating most of them on the stored
 * user's login or group. onCreate builds the Msg helper. onCreateView inflates fragment_fuwu,
 * binds the views in findView and then registers this fragment as their one click listener in
 * setListener, so findView must run first. onResume reads the user from Common.getUserInfo to
 * refresh tvVip, and onClick reads it again on every tap, so login or group changes made on other
 * screens take effect without rebuilding the view.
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
import com.dalrivia.didi.ui.activity.BuBanZhengJianActivity;
import com.dalrivia.didi.ui.activity.CheLiangBianGengActivity;
import com.dalrivia.didi.ui.activity.CheLiangGuoHuActivity;
import com.dalrivia.didi.ui.activity.LoginActivity;
import com.dalrivia.didi.ui.activity.LuQiaoFeiActivity;
import com.dalrivia.didi.ui.activity.WebViewActivity;
import com.dalrivia.didi.ui.activity.XinXiBianGengActivity;
import com.dalrivia.didi.ui.activity.YuYueShenCheActivity;
import com.dalrivia.didi.ui.activity.YuYueShenZhengActivity;
import com.dalrivia.didi.util.Common;
import com.dalrivia.didi.util.Msg;
import com.dalrivia.didi.util.Urls;

/**
 * @ClassName FuwuFragment
 * @Description 服务fragament
 */
public class FuwuFragment extends Fragment implements View.OnClickListener {
    private LinearLayout layout_YuYueShenChe;//预约审车
    private LinearLayout layout_YuYueShenZheng;//预约审证
    private LinearLayout layout_WeiZhangChuLi;//违章处理
    private LinearLayout layout_CheLiangBianGeng;//车辆变更
    private LinearLayout layout_XinXiBianGeng;//信息变更
    private LinearLayout layout_BuBanZhengJian;//补办证件
    private LinearLayout layout_LuQiaoFei;//路桥费
    private LinearLayout layout_CheLiangGuoHu;//车辆过户
    private TextView tvUpgradeToVip;
    private TextView tvVip;
    /**
     * Built in onCreate from the host activity; onClick passes the VIP-only text to its
     * showTextShort.
     */
    private Msg m;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m = new Msg(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_fuwu, container, false);
        findView(v);
        // Must follow findView, because setListener dereferences the fields that findView fills;
        // in the other order the first setOnClickListener would throw a NullPointerException.
        setListener();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置VIP状态显示
        String vip = Common.getUserInfo(getActivity()).getGroupid().trim();
        // Text and icon are both cleared first so an earlier VIP icon never lingers; a group that
        // is neither empty nor "2", for example "1", leaves the label blank.
        tvVip.setText("");
        tvVip.setCompoundDrawables(null, null, null, null);
       if(TextUtils.isEmpty(vip)){
            tvVip.setText("暂未登录");
        }else if(vip.equals("2")){
            tvVip.setText("您是VIP会员");
            Drawable drawable = getResources().getDrawable(R.drawable.icon_vip);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; without this the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvVip.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void findView(View v) {
        layout_YuYueShenChe = (LinearLayout) v.findViewById(R.id.layout_YuYueShenChe);
        layout_YuYueShenZheng = (LinearLayout) v.findViewById(R.id.layout_YuYueShenZheng);
        layout_WeiZhangChuLi = (LinearLayout) v.findViewById(R.id.layout_WeiZhangChuLi);
        layout_CheLiangBianGeng = (LinearLayout) v.findViewById(R.id.layout_CheLiangBianGeng);
        layout_XinXiBianGeng = (LinearLayout) v.findViewById(R.id.layout_XinXiBianGeng);
        layout_BuBanZhengJian = (LinearLayout) v.findViewById(R.id.layout_BuBanZhengJian);
        layout_LuQiaoFei = (LinearLayout) v.findViewById(R.id.layout_LuQiaoFei);
        layout_CheLiangGuoHu = (LinearLayout) v.findViewById(R.id.layout_CheLiangGuoHu);
        tvUpgradeToVip = (TextView) v.findViewById(R.id.tvUpgradeToVip);
        tvVip = (TextView) v.findViewById(R.id.tvVip);
    }

    private void setListener() {
        layout_YuYueShenChe.setOnClickListener(this);
        layout_YuYueShenZheng.setOnClickListener(this);
        layout_WeiZhangChuLi.setOnClickListener(this);
        layout_LuQiaoFei.setOnClickListener(this);
        layout_CheLiangGuoHu.setOnClickListener(this);
        layout_CheLiangBianGeng.setOnClickListener(this);
        layout_XinXiBianGeng.setOnClickListener(this);
        layout_BuBanZhengJian.setOnClickListener(this);
        // tvUpgradeToVip shares the same listener as the layouts; onClick tells the sources apart
        // by view id.
        tvUpgradeToVip.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Fetched once per tap and shared by every branch, so each gate checks the user's state at
        // the moment of the tap.
        UserInfo info = Common.getUserInfo(getActivity());
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.tvUpgradeToVip:
                it.setClass(getActivity(),WebViewActivity.class);
                // WebViewActivity gets the page through the URL, TITLE and RIGHT_TITLE extras;
                // this entry and layout_WeiZhangChuLi open with no login or group check.
                it.putExtra("URL",Urls.URL_VIP);
                it.putExtra("RIGHT_TITLE","1");
                it.putExtra("TITLE","开通VIP");
                startActivity(it);
               break;
            case R.id.layout_WeiZhangChuLi:
                it.setClass(getActivity(), WebViewActivity.class);
                it.putExtra("URL", Urls.URL_WEIZHANGCHULI);
                it.putExtra("TITLE", "违章处理");
                startActivity(it);
                break;
            case R.id.layout_LuQiaoFei:
                // Needs only a non-empty user id: a logged-in user goes to LuQiaoFeiActivity, and
                // anyone else is sent to LoginActivity instead of getting a message;
                // layout_YuYueShenChe follows the same rule.
                if (!TextUtils.isEmpty(info.getUserid())) {
                    it.setClass(getActivity(), LuQiaoFeiActivity.class);
                    startActivity(it);
                } else {
                    it.setClass(getActivity(), LoginActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.layout_YuYueShenChe:
                if (!TextUtils.isEmpty(info.getUserid())) {
                    it.setClass(getActivity(), YuYueShenCheActivity.class);
                    startActivity(it);
                } else {
                    it.setClass(getActivity(), LoginActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.layout_YuYueShenZheng:
               // The remaining five entries require group "2", the same VIP value onResume checks;
               // any other user stays on this screen and only gets the VIP-only text through m,
               // with no redirect to login.
               if (info.getGroupid().trim().equals("2")) {
                    it.setClass(getActivity(), YuYueShenZhengActivity.class);
                    startActivity(it);
                } else {
                    m.showTextShort("VIP用户才能使用此功能");
                }
                break;
            case R.id.layout_CheLiangGuoHu:
                if (info.getGroupid().trim().equals("2")) {
                    it.setClass(getActivity(), CheLiangGuoHuActivity.class);
                    startActivity(it);
                } else {
                    m.showTextShort("VIP用户才能使用此功能");
                }
                break;
            case R.id.layout_CheLiangBianGeng:
                if (info.getGroupid().trim().equals("2")) {
                    it.setClass(getActivity(), CheLiangBianGengActivity.class);
                    startActivity(it);
                } else {
                    m.showTextShort("VIP用户才能使用此功能");
                }
                break;
            case R.id.layout_XinXiBianGeng:
                if (info.getGroupid().trim().equals("2")) {
                    it.setClass(getActivity(), XinXiBianGengActivity.class);
                    startActivity(it);
                } else {
                    m.showTextShort("VIP用户才能使用此功能");
                }
                break;
            case R.id.layout_BuBanZhengJian:
                if (info.getGroupid().trim().equals("2")) {
                    it.setClass(getActivity(), BuBanZhengJianActivity.class);
                    startActivity(it);
                } else {
                    m.showTextShort("VIP用户才能使用此功能");
                }
                break;
            // Only the nine views registered in setListener reach this method, so this branch does
            // nothing for them.
            default:
                break;
        }
    }

}
