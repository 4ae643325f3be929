/*
 * Hosts the main screen: a radio-button tab bar switches which fragment is shown in frame_content,
 * and title buttons open left or right sliding menus. onCreate runs findView, setListener,
 * setSlidingMenu and initMap in that order; the listener needs the buttons found first, and the
 * tab handler relies on the adapter and container that setSlidingMenu creates. Fragments come from
 * MainFragmentAdapter by index and are swapped by hiding the current one rather than replacing it,
 * so each tab keeps its state. Login state, read from shared preferences and Common, decides
 * whether menus open, how the menu responds to touch, and which push alias and tag are registered.
 */
package com.dalrivia.didi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.dalrivia.didi.adapter.MainFragmentAdapter;
import com.dalrivia.didi.bean.UserInfo;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.fragment.RightMenuFragment;
import com.dalrivia.didi.util.Common;

import java.util.HashSet;
import java.util.Set;

// 主页面
public class MainActivity extends BaseSlidingActivity implements View.OnClickListener {
	private RadioGroup rgMenu;
	private Button btnTitleLeft;
	private Button btnTitleRight;
	private TextView tvTitle;
	private MainFragmentAdapter mFragmentAdapter;
	private FrameLayout frameLayout; // 帧容器
	/**
	 * Tracks the visible fragment so switchContent knows what to hide; it is updated only inside
	 * switchContent.
	 */
	private Fragment currentFragment; // 当前页面
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findView();
		setListener();
		setSlidingMenu();
		initMap(); // 初始化百度导航引擎
	}

	private void findView() {
		rgMenu = (RadioGroup) findViewById(R.id.rgMenu);
		btnTitleLeft = (Button) findViewById(R.id.btnTitlLeft);
		btnTitleRight = (Button) findViewById(R.id.btnTitleRight);
		btnTitleRight.setBackgroundResource(R.drawable.title_right_info);
		btnTitleLeft.setBackgroundResource(R.drawable.title_left_menu);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		// The check happens before setListener attaches the change listener, so it triggers no
		// switch; the first visible content is set up in setSlidingMenu instead.
		rgMenu.check(R.id.rbTixing);
	}

	// 初始化百度地图

	private void initMap() {
		BaiduNaviManager.getInstance().initEngine(MainActivity.this,
				getSdcardDir(), mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
					}
				});
	}

	/**
	 * Returns null when external storage is not mounted, and that null is passed straight to
	 * initEngine.
	 */
	private String getSdcardDir() {
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

		public void engineInitSuccess() {
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}

	};

	private void setListener() {
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setOnClickListener(this);
		rgMenu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id not matched below leaves index at 0, so the first tab's fragment is
				// shown. For example, rbBaoxian gives index 2 and the baoxian title.
				int index = 0;
				switch (checkedId) {
				case R.id.rbTixing:
					index = 0;
					tvTitle.setText(R.string.tixing);
					break;
				case R.id.rbFuwu:
					index = 1;
					tvTitle.setText(R.string.fuwu);
					break;
				case R.id.rbBaoxian:
					index = 2;
					tvTitle.setText(R.string.baoxian);
					break;
				case R.id.rbDaohang:
					index = 3;
					tvTitle.setText(R.string.daohang);
					break;
				default:
					break;
				}
				// Asks the adapter for the fragment at the chosen index; switchContent then hides
				// the current one and shows or adds this one.
				Fragment fragment = (Fragment) mFragmentAdapter
						.instantiateItem(frameLayout, index);
				switchContent(currentFragment, fragment);
			}
		});
	}

	// 设置侧滑菜单
	private void setSlidingMenu() {
		getSlidingMenu().setMode(2); // 设置侧滑菜单模式
		getSlidingMenu().setTouchModeAbove(2); // 设置滑动的屏幕范围
		getSlidingMenu().setSecondaryMenu(R.layout.frame_menu_right);
		getSlidingMenu().setSecondaryShadowDrawable(R.drawable.shadowright); // 设置阴影图片
		// Puts RightMenuFragment into the secondary menu layout set on the line before.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_menu_right, new RightMenuFragment()).commit();
		frameLayout = (FrameLayout) findViewById(R.id.frame_content);
		mFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());

		// 一开始显示的是导航
		currentFragment = (Fragment) mFragmentAdapter
				.instantiateItem(frameLayout, 3);
		// 该方法主要是创建显示的内容，初始化
		mFragmentAdapter.setPrimaryItem(frameLayout, 0, currentFragment);
		// Completes whatever the adapter started in instantiateItem and setPrimaryItem before the
		// switch transaction begins.
		mFragmentAdapter.finishUpdate(frameLayout);
		// 该方法主要是创建显示的内容，初始化
		Fragment f = (Fragment) mFragmentAdapter.instantiateItem(frameLayout, 0);
		switchContent(currentFragment, f);
	}

	// 切换界面
	public void switchContent(Fragment from, Fragment to) {
		// Compares against the field rather than from, so choosing the tab that is already showing
		// starts no transaction.
		if (currentFragment != to) {
			currentFragment = to;
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			// 先判断是否被add过
			if (!to.isAdded()) {
				// 隐藏当前的Fragment，add下一个到Activity中
				transaction.hide(from).add(R.id.frame_content, to).commit();
			} else {
				// 隐藏当前的Fragment，显示下一个
				transaction.hide(from).show(to).commit();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. A first press at 10000 ms stores that time; a
			// second at 11500 ms gives 1500, which is not over 2000, so the app exits. Since
			// exitTime starts at 0, the first press always shows the toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Clears the push alias and tags before closing, undoing what onResume registered.
				JPushInterface.setAliasAndTags(this, "", null);
				finish();
			}
			// Consumes the back press in both branches, so only the double press closes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitlLeft: // 显示左边菜单
			showMenu(1);
			break;
		case R.id.btnTitleRight: // 显示右边菜单
			showMenu(2);
			break;
		default:
			break;
		}
	}

	// 显示菜单
	public void showMenu(int type) {
		// type 1 opens the left menu and type 2 the right one. With no stored userid (the default
		// is an empty string), LoginActivity opens instead. Any other type does nothing.
		Intent it = new Intent(this, LoginActivity.class);
		String userId = getSharedPreferences("USER_LOGIN_INFO", MainActivity.MODE_PRIVATE)
				.getString("userid", "");
		if (type == 1) {
			if (TextUtils.isEmpty(userId))
				startActivity(it);
			else
				getSlidingMenu().showMenu(); // 显示左边侧滑菜单
		} else if (type == 2) {
			if (TextUtils.isEmpty(userId))
				startActivity(it);
			else
				getSlidingMenu().showSecondaryMenu(); // 显示右边侧滑菜单
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any open sliding menu whenever the activity comes back, for example after
		// returning from LoginActivity.
		getSlidingMenu().showContent(true);
		UserInfo info = Common.getUserInfo(this);
		// Logged-in users get touch mode 0 and a push alias of their username tagged with their
		// group id; others get touch mode 2.
		if (!TextUtils.isEmpty(info.getUserid())) { // 用户是否登录
			getSlidingMenu().setTouchModeAbove(0); // 设置滑动的屏幕范围
			Set<String> set = new HashSet<String>();
			set.add(info.getGroupid());
			// 设置别名和标签
			JPushInterface.setAliasAndTags(this, info.getUsername(), set);
		} else {
			getSlidingMenu().setTouchModeAbove(2); // 设置滑动的屏幕范围
		}
	}
}
