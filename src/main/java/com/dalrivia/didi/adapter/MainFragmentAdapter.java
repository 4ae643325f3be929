/*
 * Supplies the four main-page fragments to a view pager and takes over the fragment transactions
 * the base adapter would normally run. The array is the shared state: instantiateItem fills it
 * lazily, so getItem is called at most once per position. finishUpdate commits a transaction on
 * every pager update and adds only the entries that are not yet attached.
 */
package com.dalrivia.didi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.dalrivia.didi.ui.fragment.BaoxianFragment;
import com.dalrivia.didi.ui.fragment.DaohangFragment;
import com.dalrivia.didi.ui.fragment.FuwuFragment;
import com.dalrivia.didi.ui.fragment.HomeFragment;

/*
 * 主页面四个标签页: 提醒、服务、保险、导航
 */
public class MainFragmentAdapter extends FragmentPagerAdapter {

	private FragmentManager fm;
	/**
	 * The array length of 4 is also the page count that getCount returns.
	 */
	private Fragment[] fragments = new Fragment[4];

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	@Override
	public int getCount() {
		return fragments.length;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 1:
			return new FuwuFragment();
		case 2:
			return new BaoxianFragment();
		case 3:
			return new DaohangFragment();
		default:
			return new HomeFragment();
		}
	}

	// 每页只创建一次, 不开事务: 之后由 MainActivity.switchContent 添加和显示
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (fragments[position] == null)
			fragments[position] = getItem(position);
		return fragments[position];
	}

	// 把已创建未添加的页面加入容器(启动时的导航页), 之后 switchContent 才能隐藏它、再显示它
	@Override
	public void finishUpdate(ViewGroup container) {
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment f : fragments)
			if (f != null && !f.isAdded())
				ft.add(container.getId(), f);
		// The commit runs on every update even when nothing was added, and an empty transaction
		// changes nothing.
		ft.commit();
	}
}
