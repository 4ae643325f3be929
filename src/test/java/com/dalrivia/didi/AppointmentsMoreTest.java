/*
 * Robolectric tests for four appointment families. Each books records through its form and reads
 * them back in the SwipeListView. It then opens one record read-only, cancels it and deletes
 * another. Along the way it checks the toasts and the row count the list stores in preferences.
 * The helpers click, pickDate, list, rows, open, cancel and delete wrap these steps, each waiting
 * on the main looper for the server's answer. Further tests cover form validation, lists limited
 * to their own user, and lists opened with no one logged in.
 */
package com.dalrivia.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.BuBanZhengJianActivity;
import com.dalrivia.didi.ui.activity.BuBanZhengJianListActivity;
import com.dalrivia.didi.ui.activity.WeiZhangChuLiActivity;
import com.dalrivia.didi.ui.activity.WeiZhangChuLiListActivity;
import com.dalrivia.didi.ui.activity.XinCheShenCheActivity;
import com.dalrivia.didi.ui.activity.XinCheShenCheListActivity;
import com.dalrivia.didi.ui.activity.XinXiBianGengActivity;
import com.dalrivia.didi.ui.activity.XinXiBianGengListActivity;
import com.dalrivia.didi.weidget.SwipeListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19–22: 信息变更, 补办证件, 新车审车, 违章处理. */
public class AppointmentsMoreTest extends AppTestBase {
	/**
	 * The success toast of the 信息变更 and 补办证件 forms; 新车审车 and 违章处理 are checked against the shorter
	 * "预约成功".
	 */
	private static final String BOOKED = "预约成功，请进入‘我的服务’查看详情";

	private static String text(Activity a, int id) {
		return a.<TextView>findViewById(id).getText().toString();
	}

	/** Clicks the view, waits for the toast, then runs the app's delayed finish, if any. */
	private static void click(Activity a, int id, String toast) throws Exception {
		// Resetting first means waitForToast only matches a toast raised by this click.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitForToast(toast);
		// Advancing the clock 3 seconds runs a finish the form posts with a delay, so the caller
		// can then assert isFinishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Picks the day after tomorrow in the form's date dialog; returns it as the list shows it. */
	private static String pickDate(Activity a) {
		Calendar c = Calendar.getInstance();
		// Two days ahead; the return value formats it as yyyy-MM-dd with zero padding, which is
		// how the list titles show it.
		c.add(Calendar.DATE, 2);
		a.findViewById(R.id.etTime).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as updateDate expects, so it is passed unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's date listener fill etTime before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static <T extends Activity> ActivityController<T> list(Class<T> cls, int rows, String key) throws Exception {
		ActivityController<T> c = Robolectric.buildActivity(cls).setup();
		rows(c, rows, key);
		return c;
	}

	/** Waits until the list shows this many rows and has stored that count. */
	private static void rows(ActivityController<?> c, int rows, String key) throws Exception {
		SwipeListView lv = c.get().findViewById(R.id.lvCommon);
		// Both must match: the child count shows the rows are drawn and the preference shows the
		// stored count. The -1 default keeps an unset key from passing for 0.
		waitFor(() -> lv.getChildCount() == rows && prefs().getInt(key, -1) == rows);
	}

	private static String row(ActivityController<?> c, int pos, int id) {
		SwipeListView lv = c.get().findViewById(R.id.lvCommon);
		// pos is a child index counted from the top visible row.
		return lv.getChildAt(pos).<TextView>findViewById(id).getText().toString();
	}

	/** Taps the row, as a finger does, and starts the screen the list asks for. */
	private static <T extends Activity> T open(ActivityController<?> c, int pos, Class<T> detail) throws Exception {
		SwipeListView lv = c.get().findViewById(R.id.lvCommon);
		// Clicking the front view runs the click listener SwipeListView puts on every front, the
		// same path a tap takes.
		lv.getChildAt(pos).findViewById(R.id.front).performClick();
		// The detail screen is built by hand from the Intent the list asked to start.
		T d = start(detail, nextStarted(c.get()));
		// The list is paused and stopped so that cancel can later bring it back through restart.
		c.pause().stop();
		// 取消预约 appears on the submit button once the record has loaded.
		waitFor(() -> "取消预约".equals(text(d, R.id.btnSubmit)));
		return d;
	}

	/** Cancels the open record, then returns to the list. */
	private static void cancel(Activity d, String message, ActivityController<?> list) throws Exception {
		click(d, R.id.btnSubmit, message);
		assertTrue(d.isFinishing());
		// The callers then use rows to wait for the reloaded count.
		list.restart().start().resume();
	}

	/** Deletes row 0 in edit mode (编辑, the row's left icon, 完成) or by its swipe button; confirms. */
	private static void delete(ActivityController<?> c, boolean editMode) throws Exception {
		Activity a = c.get();
		SwipeListView lv = a.findViewById(R.id.lvCommon);
		if (editMode) {
			// titleButton asserts 编辑 is the only view with that text.
			titleButton(a, "编辑").performClick();
			waitFor(() -> lv.getChildAt(0).findViewById(R.id.ibLeftDel).getVisibility() == View.VISIBLE);
		}
		ShadowToast.reset();
		lv.getChildAt(0).findViewById(editMode ? R.id.ibLeftDel : R.id.btnRightDel).performClick();
		// In these confirm dialogs, the negative button is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitForToast("删除成功");
		if (editMode) {
			// 完成 leaves edit mode, and the lookup after it checks that the title reads 编辑 again.
			titleButton(a, "完成").performClick();
			titleButton(a, "编辑");
		}
	}

	private static View titleButton(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one match is required, so a title that kept its old text, or shows the same text
		// twice, fails here.
		assertEquals(1, found.size());
		return found.get(0);
	}

	@Test
	public void job19InfoChangeBooksListsOpensCancelsAndDeletes() throws Exception {
		loggedInAs(2);
		// Both loop passes pick the same day, so the last value matches either row's title.
		String day = "";
		for (int i = 0; i < 2; i++) {
			XinXiBianGengActivity f = start(XinXiBianGengActivity.class);
			// Submitting before a date is chosen is answered with the missing-time toast.
			click(f, R.id.btnSubmit, "请选择预约时间");
			day = pickDate(f);
			// Index 2 of spChange reads back on the detail as 变更车主姓名.
			f.<Spinner>findViewById(R.id.spChange).setSelection(2);
			f.<Switch>findViewById(R.id.switchDoor).setChecked(true);
			click(f, R.id.btnSubmit, BOOKED);
			assertTrue(f.isFinishing());
		}
		ActivityController<?> c = list(XinXiBianGengListActivity.class, 2, "XinxiBianGengNum");
		assertEquals("预约时间：" + day, row(c, 0, R.id.tv_title));
		assertEquals("未处理", row(c, 0, R.id.tv_state));
		XinXiBianGengActivity d = open(c, 0, XinXiBianGengActivity.class);
		assertEquals("变更车主姓名", d.<Spinner>findViewById(R.id.spChange).getSelectedItem());
		assertTrue(d.<Switch>findViewById(R.id.switchDoor).isChecked());
		// With the door switch on, the return address was filled from the VIP profile's address.
		assertEquals("重庆市江北区观音桥2号", text(d, R.id.etBackAddress));
		// Cancelling a 信息变更 record is answered with 删除成功.
		cancel(d, "删除成功", c);
		rows(c, 1, "XinxiBianGengNum");
		delete(c, false);
		rows(c, 0, "XinxiBianGengNum");
	}

	@Test
	public void job20ReissueBooksCountsListsOpensCancelsAndDeletesInEditMode() throws Exception {
		loggedInAs(2);
		for (int i = 0; i < 2; i++) {
			BuBanZhengJianActivity f = start(BuBanZhengJianActivity.class);
			click(f, R.id.btnSubmit, "请选择时间");
			pickDate(f);
			f.<Spinner>findViewById(R.id.spType).setSelection(3);
			f.<TextView>findViewById(R.id.etBackAddress).setText("重庆市南岸区3号");
			click(f, R.id.btnSubmit, BOOKED);
			assertTrue(f.isFinishing());
		}
		// The count is already stored by the forms before any list opens.
		assertEquals(2, prefs().getInt("BuBanZhengJianNum", 0));
		ActivityController<?> c = list(BuBanZhengJianListActivity.class, 2, "BuBanZhengJianNum");
		BuBanZhengJianActivity d = open(c, 1, BuBanZhengJianActivity.class);
		// spType index 3 reads back as 号牌.
		assertEquals("号牌", d.<Spinner>findViewById(R.id.spType).getSelectedItem());
		// switchDoor was left off, and the address typed into etBackAddress comes back unchanged.
		assertFalse(d.<Switch>findViewById(R.id.switchDoor).isChecked());
		assertEquals("重庆市南岸区3号", text(d, R.id.etBackAddress));
		// Record fields are disabled in the read-only view.
		assertFalse(d.findViewById(R.id.etAddress).isEnabled());
		cancel(d, "删除成功", c);
		rows(c, 1, "BuBanZhengJianNum");
		delete(c, true);
		rows(c, 0, "BuBanZhengJianNum");
	}

	@Test
	public void job21NewCarBooksListsDeletesByItsSwipeButtonOpensAndCancels() throws Exception {
		loggedInAs(1);
		XinCheShenCheActivity f = start(XinCheShenCheActivity.class);
		String day = pickDate(f);
		f.<Switch>findViewById(R.id.switchDoor).setChecked(true);
		f.<TextView>findViewById(R.id.etAddress).setText("重庆市北碚区5号");
		f.<TextView>findViewById(R.id.etPhone).setText("13800000001");
		click(f, R.id.btnSubmit, "预约成功");
		// The same form instance is submitted twice, giving the two rows the list waits for.
		click(f, R.id.btnSubmit, "预约成功");
		// This family stores its count under XinCheShenHeNum.
		ActivityController<?> c = list(XinCheShenCheListActivity.class, 2, "XinCheShenHeNum");
		assertEquals("预约时间：" + day, row(c, 1, R.id.tv_title));
		assertEquals("未处理", row(c, 1, R.id.tv_state));
		// The swipe-button delete leaves one row, which is the one opened next.
		delete(c, false);
		rows(c, 1, "XinCheShenHeNum");
		XinCheShenCheActivity d = open(c, 0, XinCheShenCheActivity.class);
		assertEquals("重庆市北碚区5号", text(d, R.id.etAddress));
		assertTrue(d.<Switch>findViewById(R.id.switchDoor).isChecked());
		assertFalse(d.findViewById(R.id.etTime).isEnabled());
		// This family answers the cancel with 取消成功 rather than 删除成功.
		cancel(d, "取消成功", c);
		// A fresh list is built to see the count fall to 0.
		list(XinCheShenCheListActivity.class, 0, "XinCheShenHeNum");
	}

	@Test
	public void job22ViolationBooksCountsListsByLicenceOpensCancelsAndDeletesInEditMode() throws Exception {
		loggedInAs(2);
		for (int i = 0; i < 2; i++) {
			WeiZhangChuLiActivity f = start(WeiZhangChuLiActivity.class);
			// The licence number is prefilled from the profile's cardno1.
			assertEquals("500102198802022345", text(f, R.id.etCardNo));
			click(f, R.id.btnSubmit, "请选择违章编号");
			f.<TextView>findViewById(R.id.etPeccancyNo).setText("WZ" + i);
			// Only the second booking has switchPay on, and row 1 opens it, showing WZ1.
			f.<Switch>findViewById(R.id.switchPay).setChecked(i == 1);
			click(f, R.id.btnSubmit, "预约成功");
			assertTrue(f.isFinishing());
		}
		assertEquals(2, prefs().getInt("WeiZhangNum", 0));
		ActivityController<?> c = list(WeiZhangChuLiListActivity.class, 2, "WeiZhangNum");
		// This list titles rows by licence number instead of by date.
		assertEquals("驾驶证号：500102198802022345", row(c, 1, R.id.tv_title));
		assertEquals("未处理", row(c, 1, R.id.tv_state));
		WeiZhangChuLiActivity d = open(c, 1, WeiZhangChuLiActivity.class);
		assertEquals("WZ1", text(d, R.id.etPeccancyNo));
		assertTrue(d.<Switch>findViewById(R.id.switchPay).isChecked());
		assertFalse(d.findViewById(R.id.etCardNo).isEnabled());
		cancel(d, "删除成功", c);
		rows(c, 1, "WeiZhangNum");
		delete(c, true);
		rows(c, 0, "WeiZhangNum");
	}

	@Test
	public void formsRefuseAMissingReturnAddressOrABadPhone() throws Exception {
		loggedInAs(1);
		XinXiBianGengActivity f = start(XinXiBianGengActivity.class);
		pickDate(f);
		Switch door = f.findViewById(R.id.switchDoor);
		door.setChecked(true);
		// Turning the door switch on fills the return address from the profile.
		assertEquals("重庆市渝中区解放碑1号", text(f, R.id.etBackAddress));
		// Turning it off again leaves etBackAddress empty, which the submit check then refuses.
		door.setChecked(false);
		click(f, R.id.btnSubmit, "请填写送回地址");
		f.<TextView>findViewById(R.id.etBackAddress).setText("重庆市渝北区");
		// Ten digits, which the phone check refuses.
		f.<TextView>findViewById(R.id.etPhone).setText("1380000000");
		click(f, R.id.btnSubmit, "请填写正确的电话号码");
		BuBanZhengJianActivity b = start(BuBanZhengJianActivity.class);
		b.<TextView>findViewById(R.id.etPhone).setText("23800000001");
		// The date is checked before the phone, so the bad number is not reported yet.
		click(b, R.id.btnSubmit, "请选择时间");
		pickDate(b);
		// Once the date is in, the return address is required next.
		click(b, R.id.btnSubmit, "请输入送回地址");
		b.<TextView>findViewById(R.id.etBackAddress).setText("重庆市渝北区");
		b.<TextView>findViewById(R.id.etPhone).setText("23800000001");
		// Eleven digits starting with 2 are refused as well.
		click(b, R.id.btnSubmit, "请输入正确的电话号码");
		// None of the refused forms finished, and no count was stored.
		assertFalse(f.isFinishing() || b.isFinishing());
		assertEquals(0, prefs().getInt("BuBanZhengJianNum", 0));
		WeiZhangChuLiActivity w = start(WeiZhangChuLiActivity.class);
		w.<TextView>findViewById(R.id.etPeccancyNo).setText("WZ1");
		// The server answers userid 9 with 用户不存在, and the form stays open.
		prefs().edit().putString("userid", "9").commit();
		click(w, R.id.btnSubmit, "用户不存在");
		assertFalse(w.isFinishing());
		assertEquals(0, prefs().getInt("WeiZhangNum", 0));
	}

	@Test
	public void listsShowOnlyTheUsersOwnRecords() throws Exception {
		loggedInAs(1);
		WeiZhangChuLiActivity f = start(WeiZhangChuLiActivity.class);
		f.<TextView>findViewById(R.id.etPeccancyNo).setText("WZ9");
		click(f, R.id.btnSubmit, "预约成功");
		// User 2 sees none of user 1's records; switching back shows the one row again.
		loggedInAs(2);
		list(WeiZhangChuLiListActivity.class, 0, "WeiZhangNum");
		loggedInAs(1);
		list(WeiZhangChuLiListActivity.class, 1, "WeiZhangNum");
	}

	@Test
	public void listsReportTheServersRefusalAndCountNothing() throws Exception {
		refused(XinXiBianGengListActivity.class, "XinxiBianGengNum");
		refused(BuBanZhengJianListActivity.class, "BuBanZhengJianNum");
		refused(WeiZhangChuLiListActivity.class, "WeiZhangNum");
		// For 新车审车, only the stored count of 0 is awaited.
		start(XinCheShenCheListActivity.class);
		waitFor(() -> prefs().getInt("XinCheShenHeNum", -1) == 0);
	}

	/** No one logged in: the server refuses the list query. */
	private static void refused(Class<? extends Activity> list, String key) throws Exception {
		// No loggedInAs has run in this test, so the list queries with no user and the server
		// refuses.
		ShadowToast.reset();
		start(list);
		waitForToast("用户不存在");
		assertEquals(0, prefs().getInt(key, -1));
	}
}
