/*
 * Home screen summary that fills its labels from the USER_LOGIN_INFO preferences and from
 * Common.getUserInfo, and turns taps into navigation. onCreateView inflates fragment_home, and
 * findViews binds and wires the views. onResume then calls setData each time the fragment becomes
 * visible, so counters and dates written while another screen was open show up on return. Taps on
 * the three time rows open SetTimeActivity with a TYPE code, while the other tappable views ask
 * the host MainActivity to switch its menu.
 */
package com.dalrivia.didi.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.MainActivity;
import com.dalrivia.didi.ui.activity.SetTimeActivity;
import com.dalrivia.didi.util.Common;

/**
 * @ClassName HomeFragment
 * @Description 首页fragament
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    private TextView tvCarCard;
    private TextView tvUserLevel;
    private TextView tvShenCheTime;
    private TextView tvBaoYangTime;
    private TextView tvBaoXianTime;
    private TextView tvYuYue;
    private TextView tvZiLiao;
    private TextView tvTiXingDaoQi;
    private ImageView ivHeadImg;
    private RelativeLayout layout_BaoXian;
    private RelativeLayout layout_BaoYang;
    private RelativeLayout layout_ShenChe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        findViews(v);
        return v;
    }

    private void findViews(View v) {
        tvCarCard = (TextView) v.findViewById(R.id.tvCarCard);
        tvUserLevel = (TextView) v.findViewById(R.id.tvUserLevel);
        tvShenCheTime = (TextView) v.findViewById(R.id.tvShenCheTime);
        tvBaoYangTime = (TextView) v.findViewById(R.id.tvBaoYangTime);
        tvBaoXianTime = (TextView) v.findViewById(R.id.tvBaoXianTime);
        tvYuYue = (TextView) v.findViewById(R.id.tvYuYue);
        tvZiLiao = (TextView) v.findViewById(R.id.tvZiLiao);
        tvTiXingDaoQi = (TextView) v.findViewById(R.id.tvTiXingDaoQi);
        ivHeadImg = (ImageView) v.findViewById(R.id.ivHeadImg);
        layout_BaoXian = (RelativeLayout) v.findViewById(R.id.layout_BaoXian);
        layout_BaoYang = (RelativeLayout) v.findViewById(R.id.layout_BaoYang);
        layout_ShenChe = (RelativeLayout) v.findViewById(R.id.layout_ShenChe);
        // This fragment is the single listener for all six views; onClick dispatches on the view
        // id.
        layout_BaoXian.setOnClickListener(this);
        layout_BaoYang.setOnClickListener(this);
        layout_ShenChe.setOnClickListener(this);
        tvZiLiao.setOnClickListener(this);
        tvYuYue.setOnClickListener(this);
        ivHeadImg.setOnClickListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        setData();
    }
    /**
     * @Title: setData
     * @Description: 设置数据
     */
    private void setData() {
        SharedPreferences sp = getActivity().getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
        // The default text appears only when the key is absent; a stored empty string is shown as
        // empty.
        tvCarCard.setText(sp.getString("username", "未登录"));
        // When no group name is stored, the level label is set to GONE so it takes no layout
        // space; a stored groupname "3" would show "Lv.3".
        if(!TextUtils.isEmpty(sp.getString("groupname",""))){
            tvUserLevel.setText("Lv." + sp.getString("groupname",""));
            tvUserLevel.setVisibility(View.VISIBLE);
        }else{
            tvUserLevel.setVisibility(View.GONE);
        }
        // The icon is removed before the check so a user who is no longer in group "2" does not
        // keep the VIP icon from an earlier resume.
        tvUserLevel.setCompoundDrawables(null, null, null, null);
        if(sp.getString("groupid", "").equals("2")){
            Drawable drawable = getResources().getDrawable(R.drawable.icon_vip);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvUserLevel.setCompoundDrawables(drawable, null, null, null);
        }
        // Counts how many of the three reminder times are stored and non-empty; with only
        // BAOXIANTIME and SHENCHETIME set, the label reads "提醒到期：2".
        int num = 0;
        if(!TextUtils.isEmpty(sp.getString("BAOXIANTIME",""))){
            num++;
        }
        if(!TextUtils.isEmpty(sp.getString("BAOYANGTIME",""))){
            num++;

        }
        if(!TextUtils.isEmpty(sp.getString("SHENCHETIME",""))){
            num++;

        }
        tvBaoXianTime.setText(sp.getString("BAOXIANTIME","未设置"));
        tvBaoYangTime.setText(sp.getString("BAOYANGTIME","未设置"));
        tvShenCheTime.setText(sp.getString("SHENCHETIME","未设置"));
        tvTiXingDaoQi.setText("提醒到期："+ num);
        UserInfo info = Common.getUserInfo(getActivity());
        // Kept as a float so the division below keeps its fraction; with an int counter, any count
        // below 9 would divide down to 0.
        float noNullNum = 0;
        if(!TextUtils.isEmpty(info.getAddress())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getBrand())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getCardno1())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getCardno2())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getCardno3())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getEmail())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getPhone())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getTruename())){
            noNullNum++;}
        if(!TextUtils.isEmpty(info.getUsername())){
            noNullNum++;}
        // Nine profile fields are checked, hence the divisor 9; with 4 filled fields 4/9*100 =
        // 44.44, which rounds to 44, and with 5 fields 55.56 rounds to 56.
        long result = Math.round((noNullNum / 9) * 100);
        tvZiLiao.setText("资料完善："+ result +"%");
        // Sums nine stored per-service counters, each 0 when absent; WeiZhangNum 2 and ShenCheNum
        // 1 with the rest unset give "预约服务：3个".
        int totleYuYueNum = sp.getInt("WeiZhangNum",0) + sp.getInt("ShenZhengNum",0) + sp.getInt("ShenCheNum",0) +
                sp.getInt("XinCheShenHeNum",0) + sp.getInt("LuQiaoFeiNum",0) + sp.getInt("QiCheGuoHuNum",0) +
                sp.getInt("CheLiangBianGengNum",0) + sp.getInt("XinxiBianGengNum",0) + sp.getInt("BuBanZhengJianNum",0);
        tvYuYue.setText("预约服务："+ totleYuYueNum + "个");
    }

    @Override
    public void onClick(View v) {
        // One intent serves all three time rows, and only the TYPE extra differs: 1 for
        // layout_BaoYang, 2 for layout_ShenChe and 3 for layout_BaoXian.
        Intent it = new Intent(getActivity(), SetTimeActivity.class);
        int type;
        switch (v.getId()) {
            case R.id.layout_BaoYang:
                type = 1;

                it.putExtra("TYPE",type);
                startActivity(it);
                break;
            case R.id.layout_ShenChe:
                type = 2;
                it.putExtra("TYPE",type);
                startActivity(it);
                break;
            case R.id.layout_BaoXian:
                type = 3;

                it.putExtra("TYPE",type);
                startActivity(it);
                break;
            // These cases cast the host to MainActivity, so the fragment must be attached to one
            // or the cast throws a ClassCastException; tvZiLiao and ivHeadImg both lead to the
            // same showMenu(2) call.
            case R.id.tvYuYue:
                ((MainActivity) getActivity()).showMenu(1);
                break;
            case R.id.tvZiLiao:
                ((MainActivity) getActivity()).showMenu(2);
                break;
            case R.id.ivHeadImg:
                ((MainActivity) getActivity()).showMenu(2);
                break;
            default:
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
