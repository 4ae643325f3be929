// Stand-in for the SlidingMenu library's SlidingFragmentActivity: the window holds a SlidingMenu with the content and both menus.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Only the layout-id form goes into the content here, whereas the library also routes
		// setContentView(View) there.
		slidingMenu.setContent(layoutResID);
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(layoutResID);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Only the content slides in any case: the window has no action bar. */
	public void setSlidingActionBarEnabled(boolean enabled) {
	}
}
