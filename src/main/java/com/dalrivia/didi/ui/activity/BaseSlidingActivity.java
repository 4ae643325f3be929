/*
 * Base class for screens with a left sliding menu. onCreate sets frame_menu_left as the behind
 * view, places a LeftMenuFragment in it on first creation, and sets the menu's shadow, offset and
 * fade. When the activity is recreated, it looks the existing fragment up instead of adding
 * another.
 */
package com.dalrivia.didi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.fragment.LeftMenuFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/*
 * 左侧滑动菜单基类Activity
 */
public class BaseSlidingActivity extends SlidingFragmentActivity {

	protected Fragment mFrag;

	public BaseSlidingActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the Behind View
		setBehindContentView(R.layout.frame_menu_left);
		// put the menu fragment into the Behind View
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			mFrag = new LeftMenuFragment();
			t.replace(R.id.frame_menu_left, mFrag);
			t.commit();
		} else {
			// After recreation the fragment manager has already restored the earlier fragment, so
			// adding a new one would stack a duplicate; mFrag only needs to point at the restored
			// one.
			mFrag = this.getSupportFragmentManager().findFragmentById(R.id.frame_menu_left);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 0.35 sets how strongly the behind view fades while the menu slides.
		sm.setFadeDegree(0.35f);
		// The action bar stays in place instead of sliding with the content.
		this.setSlidingActionBarEnabled(false);
	}
}
