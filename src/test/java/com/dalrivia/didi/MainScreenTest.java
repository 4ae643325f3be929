/*
 * Robolectric tests for MainActivity: the four tab pages in frame_content, the left and right
 * sliding menus, the back-press exit, and how login state and VIP level show across pages and
 * menus. The helpers click and then idle the main looper, read texts, find the one visible page,
 * tell whether a menu is shown, and check the next started screen. Tests store a login state with
 * loggedInAs and preference values before starting. Some keep an ActivityController, so a pause
 * and resume can show the changed state.
 */
package com.dalrivia.didi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.*;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling runs the work the click posted, so callers can check its results right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	// the shown child of frame_content
	private static View page(Activity a) {
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.frame_content);
		View shown = null;
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				// Exactly one child of frame_content may be visible: a second visible child fails
				// here, and none visible returns null.
				assertNull("one page shown", shown);
				shown = frame.getChildAt(i);
			}
		}
		return shown;
	}

	private static boolean open(Activity a, int menu) {
		// isShown needs the view and every ancestor visible, so a menu counts as open only while
		// the sliding menu shows it.
		return a.findViewById(menu).isShown();
	}

	private static Intent opened(Activity a, Class<?> screen) {
		Intent it = nextStarted(a);
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	private static void swipeRight(MainActivity a) {
		View sm = a.getSlidingMenu();
		// A drag at y 100 from x 5 to x 200: down near the left edge, a move, then up, all at time
		// 0.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
			sm.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
		}
	}

	@Test
	public void startsOnRemindersAndTabsKeepTheirPage() {
		MainActivity a = start(MainActivity.class);
		// home keeps the first page so the end of the test can prove that reminders return to the
		// same instance.
		View root = a.getWindow().getDecorView(), home = page(a);
		assertEquals("提醒", text(root, R.id.tvTitle));
		assertNotNull(home.findViewById(R.id.layout_BaoYang));
		// Each row pairs a tab button with a view only that tab's page holds.
		int[][] tabs = {{R.id.rbFuwu, R.id.layout_YuYueShenChe}, {R.id.rbBaoxian, R.id.layout_jingquebaojia},
				{R.id.rbDaohang, R.id.btnSearch}};
		String[] titles = {"服务", "保险", "导航"};
		for (int i = 0; i < 3; i++) {
			click(root, tabs[i][0]);
			assertEquals(titles[i], text(root, R.id.tvTitle));
			assertNotNull(page(a).findViewById(tabs[i][1]));
		}
		click(root, R.id.rbTixing);
		assertEquals("提醒", text(root, R.id.tvTitle));
		assertSame(home, page(a));
	}

	@Test
	public void secondBackPressExitsAndClearsTheAlias() {
		loggedInAs(1);
		MainActivity a = start(MainActivity.class);
		// Starting while logged in sets the push alias to the user's plate; exiting sets it to an
		// empty string.
		assertEquals("渝A12345", JPushInterface.getAlias());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns; the second, sent right after, finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());
		assertEquals("", JPushInterface.getAlias());
	}

	@Test
	public void titleButtonsOpenTheMenusAndResumeClosesThem() {
		loggedInAs(2);
		// The controller is kept so the activity can be paused and resumed later in the test.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		View root = a.getWindow().getDecorView();
		assertEquals("渝B88888", JPushInterface.getAlias());
		// The push tags hold a single tag for this user.
		assertEquals(Collections.singleton("2"), JPushInterface.getTags());
		click(root, R.id.btnTitlLeft);
		assertTrue(open(a, R.id.frame_menu_left) && !open(a, R.id.frame_menu_right));
		// Pausing and resuming closes an open menu.
		c.pause().resume();
		assertFalse(open(a, R.id.frame_menu_left));
		click(root, R.id.btnTitleRight);
		assertTrue(open(a, R.id.frame_menu_right) && !open(a, R.id.frame_menu_left));
	}

	@Test
	public void loggedOutMenusAskForLoginUntilLoggedIn() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		View root = a.getWindow().getDecorView();
		// For a guest the title buttons start LoginActivity instead of opening menus, and the
		// swipe below opens nothing.
		click(root, R.id.btnTitlLeft);
		opened(a, LoginActivity.class);
		click(root, R.id.btnTitleRight);
		opened(a, LoginActivity.class);
		swipeRight(a);
		assertFalse(open(a, R.id.frame_menu_left) || open(a, R.id.frame_menu_right));
		assertEquals("未登录", text(page(a), R.id.tvCarCard));
		assertEquals(View.GONE, page(a).findViewById(R.id.tvUserLevel).getVisibility());
		loggedInAs(1);
		// Resuming rereads the login state: the card text updates and a swipe now opens the left
		// menu.
		c.pause().resume();
		assertEquals("渝A12345", text(page(a), R.id.tvCarCard));
		swipeRight(a);
		assertTrue(open(a, R.id.frame_menu_left));
	}

	@Test
	public void leftMenuShowsCountsAndOpensTheLists() {
		loggedInAs(2);
		// Counts 1 to 7 go under keys in the same order as nums, rows and lists, so index i ties a
		// stored count to its text, its row and the list screen that row opens.
		String[] keys = {"ShenCheNum", "ShenZhengNum", "LuQiaoFeiNum", "QiCheGuoHuNum", "CheLiangBianGengNum",
				"XinxiBianGengNum", "BuBanZhengJianNum"};
		for (int i = 0; i < 7; i++) {
			prefs().edit().putInt(keys[i], i + 1).commit();
		}
		MainActivity a = start(MainActivity.class);
		View m = a.findViewById(R.id.frame_menu_left);
		assertEquals("渝B88888", text(m, R.id.tvCarCard));
		assertEquals("Lv.VIP会员", text(m, R.id.tvUserLevel));
		assertNotNull(((TextView) m.findViewById(R.id.tvUserLevel)).getCompoundDrawables()[0]);
		int[] nums = {R.id.tvShenCheNum, R.id.tvShenZhengNum, R.id.tvLuQiaoNum, R.id.tvCheLiangGuoHuNum,
				R.id.tvCheLiangBianGengNum, R.id.tvXinXiBianGengNum, R.id.tvBuBanZhengJianNum};
		int[] rows = {R.id.trYuYueShenChe, R.id.trYuYueShenZheng, R.id.trLuQiqoJiaoFei, R.id.trCheLiangGuoHu,
				R.id.trCheLiangBianGeng, R.id.trXinXiBianGeng, R.id.trBuBanZhengJian};
		Class<?>[] lists = {YuYueShenCheListActivity.class, YuYueShenZhengListActivity.class,
				LuQiaoFeiListActivity.class, CheLiangGuoHuListActivity.class, CheLiangBianGengListActivity.class,
				XinXiBianGengListActivity.class, BuBanZhengJianListActivity.class};
		for (int i = 0; i < 7; i++) {
			assertEquals("" + (i + 1), text(m, nums[i]));
			// after layout, the count stands inside its row, right of its label
			ViewGroup row = (ViewGroup) m.findViewById(rows[i]);
			View num = m.findViewById(nums[i]);
			// The count must start right of the row's first child and end inside the row's padded
			// width.
			assertTrue(row.getChildAt(0).getRight() <= num.getLeft() && num.getRight() <= row.getWidth() - row.getPaddingRight());
			click(m, rows[i]);
			opened(a, lists[i]);
		}
		click(m, R.id.btnUpVip);
		assertEquals("http://203.0.113.10/vip/index.html", opened(a, WebViewActivity.class).getStringExtra("URL"));
	}

	@Test
	public void rightMenuShowsTheProfileOpensItsScreensAndLogsOut() {
		loggedInAs(2);
		// The brand is set by hand so the right menu's brand field has a known value.
		prefs().edit().putString("brand", "丰田").commit();
		MainActivity a = start(MainActivity.class);
		View m = a.findViewById(R.id.frame_menu_right);
		assertEquals("李四 丰田 500102198802022345 13900000002 渝B88888 Lv.VIP会员",
				String.join(" ", text(m, R.id.tvTrueName), text(m, R.id.tvBrand), text(m, R.id.tvCardNo),
						text(m, R.id.tvPhone), text(m, R.id.tvCarCard), text(m, R.id.tvUserLevel)));
		click(m, R.id.layout_UpdateUserInfo);
		opened(a, UpdateUserInfoActivity.class);
		click(m, R.id.layout_UpdatePwd);
		opened(a, UpdatePwdActivity.class);
		click(m, R.id.layout_UserMsg);
		opened(a, UserMessageActivity.class);
		click(m, R.id.btnExit);
		opened(a, LoginActivity.class);
		// Logging out empties all preferences and clears the push alias.
		assertTrue(prefs().getAll().isEmpty());
		assertEquals("", JPushInterface.getAlias());
	}

	@Test
	public void vipMarksGoWhenAVipLogsOutAndAnOrdinaryUserLogsIn() {
		loggedInAs(2);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		// Pages are captured while each tab is shown, since page returns only the visible one.
		View root = a.getWindow().getDecorView(), home = page(a);
		click(root, R.id.rbFuwu);
		View fuwu = page(a);
		click(root, R.id.rbBaoxian);
		// Five level marks: the home page, both menus, then the service and insurance pages'
		// tvVip; for a VIP each has a left drawable.
		TextView[] marks = { (TextView) home.findViewById(R.id.tvUserLevel),
				(TextView) a.findViewById(R.id.frame_menu_left).findViewById(R.id.tvUserLevel),
				(TextView) a.findViewById(R.id.frame_menu_right).findViewById(R.id.tvUserLevel),
				(TextView) fuwu.findViewById(R.id.tvVip), (TextView) page(a).findViewById(R.id.tvVip) };
		for (TextView t : marks) {
			assertNotNull(t.getCompoundDrawables()[0]);
		}
		click(a.findViewById(R.id.frame_menu_right), R.id.btnExit);
		// A full stop and restart after logout; the service page's mark then reads as not logged
		// in.
		c.pause().stop().restart().start().resume();
		assertEquals("暂未登录", marks[3].getText().toString());
		loggedInAs(1);
		// After an ordinary user logs in, a resume alone removes every drawable and empties the
		// insurance page's text.
		c.pause().resume();
		for (TextView t : marks) {
			assertNull(t.getCompoundDrawables()[0]);
		}
		assertEquals("", marks[4].getText().toString());
	}

	@Test
	public void homeShowsRemindersAndCountsAndItsRowsOpenSetTime() {
		loggedInAs(2);
		// Only BAOYANGTIME, ShenCheNum and WeiZhangNum are set; the other two reminder times read
		// as not set.
		prefs().edit().putString("BAOYANGTIME", "2030-01-01").putInt("ShenCheNum", 2).putInt("WeiZhangNum", 1).commit();
		MainActivity a = start(MainActivity.class);
		View h = page(a);
		assertEquals("渝B88888 Lv.VIP会员 2030-01-01 未设置 未设置 提醒到期：1 资料完善：56% 预约服务：3个",
				String.join(" ", text(h, R.id.tvCarCard), text(h, R.id.tvUserLevel), text(h, R.id.tvBaoYangTime),
						text(h, R.id.tvShenCheTime), text(h, R.id.tvBaoXianTime), text(h, R.id.tvTiXingDaoQi),
						text(h, R.id.tvZiLiao), text(h, R.id.tvYuYue)));
		int[] rows = {R.id.layout_BaoYang, R.id.layout_ShenChe, R.id.layout_BaoXian};
		for (int i = 0; i < 3; i++) {
			click(h, rows[i]);
			// The three reminder rows open SetTimeActivity with TYPE 1, 2 and 3 in row order, and
			// the default 0 would expose a missing extra.
			assertEquals(i + 1, opened(a, SetTimeActivity.class).getIntExtra("TYPE", 0));
		}
		// The booking count opens the left menu, and the head image opens the right one.
		click(h, R.id.tvYuYue);
		assertTrue(open(a, R.id.frame_menu_left));
		click(h, R.id.ivHeadImg);
		assertTrue(open(a, R.id.frame_menu_right));
	}

	@Test
	public void ordinaryUserGetsNoVipIcon() {
		loggedInAs(1);
		MainActivity a = start(MainActivity.class);
		// For an ordinary user the same level text and no drawable hold in both menus and on the
		// home page.
		for (View v : new View[] {a.findViewById(R.id.frame_menu_left), a.findViewById(R.id.frame_menu_right), page(a)}) {
			TextView level = (TextView) v.findViewById(R.id.tvUserLevel);
			assertEquals("Lv.普通会员", level.getText().toString());
			assertNull(level.getCompoundDrawables()[0]);
		}
	}
}
