/*
 * Robolectric tests for the services tab and the appointment families, run against the StubServer
 * that AppTestBase starts. Each family test fills a form and submits it, then waits for the list
 * to show the one booked record and store its count. It then opens the record read-only and
 * cancels or deletes it. Later tests book records directly over HTTP with book, then switch the
 * server to a refusal, to an answer that is not JSON and finally to no server. They check that
 * every screen reports the problem, closes its progress dialog and keeps or clears its rows. Dates
 * go through day, sent and shown, so the unpadded form text and the padded list text can be told
 * apart.
 */
package com.dalrivia.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.BaseLayout;
import com.dalrivia.didi.ui.activity.BuBanZhengJianActivity;
import com.dalrivia.didi.ui.activity.BuBanZhengJianListActivity;
import com.dalrivia.didi.ui.activity.CheLiangBianGengActivity;
import com.dalrivia.didi.ui.activity.CheLiangBianGengListActivity;
import com.dalrivia.didi.ui.activity.CheLiangGuoHuActivity;
import com.dalrivia.didi.ui.activity.CheLiangGuoHuListActivity;
import com.dalrivia.didi.ui.activity.LoginActivity;
import com.dalrivia.didi.ui.activity.LuQiaoFeiActivity;
import com.dalrivia.didi.ui.activity.LuQiaoFeiListActivity;
import com.dalrivia.didi.ui.activity.MainActivity;
import com.dalrivia.didi.ui.activity.WebViewActivity;
import com.dalrivia.didi.ui.activity.WeiZhangChuLiListActivity;
import com.dalrivia.didi.ui.activity.XinCheShenCheActivity;
import com.dalrivia.didi.ui.activity.XinCheShenCheListActivity;
import com.dalrivia.didi.ui.activity.XinXiBianGengActivity;
import com.dalrivia.didi.ui.activity.XinXiBianGengListActivity;
import com.dalrivia.didi.ui.activity.YuYueShenCheActivity;
import com.dalrivia.didi.ui.activity.YuYueShenCheListActivity;
import com.dalrivia.didi.ui.activity.YuYueShenZhengActivity;
import com.dalrivia.didi.ui.activity.YuYueShenZhengListActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13–18: the services tab and the families 预约审车, 预约审证, 路桥缴费, 车辆过户, 车辆变更登记. */
public class AppointmentsTest extends AppTestBase {
	/**
	 * The success text of most forms; 车辆过户 answers with a variant that lacks 入.
	 */
	private static final String BOOKED = "预约成功，请进入‘我的服务’查看详情";
	/**
	 * Stored as cardno2 so that the card spinner gets a second entry.
	 */
	private static final String CARD2 = "500102198802022346";

	// ---- job 13: the services tab ----

	@Test
	public void servicesTabOpensEveryEntryForAVip() throws Exception {
		// User 2 is the VIP profile, so every entry opens its screen.
		loggedInAs(2);
		MainActivity main = servicesTab();
		assertEquals("您是VIP会员", text(main, R.id.tvVip));
		int[] entries = {R.id.layout_YuYueShenChe, R.id.layout_YuYueShenZheng, R.id.layout_LuQiaoFei,
				R.id.layout_CheLiangGuoHu, R.id.layout_CheLiangBianGeng, R.id.layout_XinXiBianGeng,
				R.id.layout_BuBanZhengJian};
		Class<?>[] screens = {YuYueShenCheActivity.class, YuYueShenZhengActivity.class, LuQiaoFeiActivity.class,
				CheLiangGuoHuActivity.class, CheLiangBianGengActivity.class, XinXiBianGengActivity.class,
				BuBanZhengJianActivity.class};
		// entries and screens are paired by index, and each click's started Intent must name the
		// matching activity.
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i].getName(), opened(main, entries[i]).getComponent().getClassName());
		}
		// 违章处理 on this tab opens a web page rather than WeiZhangChuLiActivity.
		Intent web = opened(main, R.id.layout_WeiZhangChuLi);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m5.956122.com/", web.getStringExtra("URL"));
		Intent vip = opened(main, R.id.tvUpgradeToVip);
		assertEquals(WebViewActivity.class.getName(), vip.getComponent().getClassName());
		assertEquals("http://203.0.113.10/vip/index.html", vip.getStringExtra("URL"));
		// The VIP page also gets a RIGHT_TITLE extra of "1".
		assertEquals("1", vip.getStringExtra("RIGHT_TITLE"));
	}

	@Test
	public void servicesTabSendsGuestsToLoginAndRefusesVipEntriesToOrdinaryUsers() throws Exception {
		MainActivity main = servicesTab();
		// With no profile, even the entries open to every user lead to LoginActivity.
		assertEquals("暂未登录", text(main, R.id.tvVip));
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.layout_YuYueShenChe).getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.layout_LuQiaoFei).getComponent().getClassName());
		// The profile is read on each click, so logging in changes what the same screen does
		// without restarting it.
		loggedInAs(1);
		assertEquals(YuYueShenCheActivity.class.getName(), opened(main, R.id.layout_YuYueShenChe).getComponent().getClassName());
		assertEquals(LuQiaoFeiActivity.class.getName(), opened(main, R.id.layout_LuQiaoFei).getComponent().getClassName());
		for (int id : new int[] {R.id.layout_YuYueShenZheng, R.id.layout_CheLiangGuoHu, R.id.layout_CheLiangBianGeng,
				R.id.layout_XinXiBianGeng, R.id.layout_BuBanZhengJian}) {
			ShadowToast.reset();
			// For an ordinary user the VIP entries start nothing and show a toast instead.
			assertNull(opened(main, id));
			assertEquals("VIP用户才能使用此功能", ShadowToast.getTextOfLatestToast());
		}
	}

	// ---- jobs 14–18: one family each ----

	@Test
	public void shenCheBooksThroughTheDatePickerListsOpensAndCancels() throws Exception {
		loggedInAs(1);
		YuYueShenCheActivity form = start(YuYueShenCheActivity.class);
		assertEquals("13800000001", text(form, R.id.etPhone));
		form.findViewById(R.id.etTime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// A month and day below 10, so the list's zero padding differs from the form's text.
		Calendar day = day();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The form writes the picked date unpadded, in the format sent() builds.
		waitFor(() -> sent().equals(text(form, R.id.etTime)));
		((CompoundButton) form.findViewById(R.id.switchDoor)).setChecked(true);
		submit(form, BOOKED);
		// list requires the row with the padded date and 未处理 before the row is opened.
		Activity detail = open(list(YuYueShenCheListActivity.class, "ShenCheNum", 1), YuYueShenCheActivity.class);
		assertTrue(((CompoundButton) detail.findViewById(R.id.switchDoor)).isChecked());
		cancel(detail);
		list(YuYueShenCheListActivity.class, "ShenCheNum", 0);
	}

	@Test
	public void shenZhengOffersTheCardNumbersAndDeletesInEditMode() throws Exception {
		loggedInAs(2);
		// cardno2 adds a second entry to spCardNo, after cardno1.
		prefs().edit().putString("cardno2", CARD2).commit();
		YuYueShenZhengActivity form = start(YuYueShenZhengActivity.class);
		Spinner cards = (Spinner) form.findViewById(R.id.spCardNo);
		assertEquals(2, cards.getCount());
		assertEquals("500102198802022345", cards.getItemAtPosition(0));
		cards.setSelection(1);
		// Setting etTime directly skips the date picker.
		setText(form, R.id.etTime, sent());
		submit(form, BOOKED);
		Activity list = list(YuYueShenZhengListActivity.class, "ShenZhengNum", 1);
		Spinner shown = (Spinner) open(list, YuYueShenZhengActivity.class).findViewById(R.id.spCardNo);
		assertEquals(CARD2, shown.getSelectedItem());
		// The spinner is disabled in the read-only record.
		assertFalse(shown.isEnabled());
		Button edit = titleRight(list);
		assertEquals("编辑", edit.getText().toString());
		edit.performClick();
		// Edit mode shows each row's left delete icon and flips the title button to 完成.
		waitFor(() -> row(list).findViewById(R.id.ibLeftDel).getVisibility() == View.VISIBLE);
		assertEquals("完成", edit.getText().toString());
		row(list).findViewById(R.id.ibLeftDel).performClick();
		confirmDelete(list, "ShenZhengNum");
	}

	@Test
	public void luQiaoFeiTakesTheReturnAddressAndDeletesBySwipe() throws Exception {
		loggedInAs(1);
		LuQiaoFeiActivity form = start(LuQiaoFeiActivity.class);
		// This form's date field is tvTime rather than etTime.
		setText(form, R.id.tvTime, sent());
		((CompoundButton) form.findViewById(R.id.switchDoor)).setChecked(true);
		// Turning on switchDoor fills the return address from the profile.
		assertEquals("重庆市渝中区解放碑1号", text(form, R.id.etBackAddress));
		submit(form, BOOKED);
		Activity list = list(LuQiaoFeiListActivity.class, "LuQiaoFeiNum", 1);
		assertEquals("重庆市渝中区解放碑1号", text(open(list, LuQiaoFeiActivity.class), R.id.etBackAddress));
		ListView lv = lv(list);
		View row = row(list);
		// The drag starts 10 px inside the right edge at mid-row and ends 10 px from the left. The
		// move to x/2 is far past the touch slop and purely horizontal, so SwipeListView claims
		// it.
		float x = lv.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x / 2, y, 0));
		// Ending left of the down point opens the row.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, y, 0));
		// A negative translation shows the front moved aside, uncovering btnRightDel.
		assertTrue(row.findViewById(R.id.front).getTranslationX() < 0);
		row.findViewById(R.id.btnRightDel).performClick();
		confirmDelete(list, "LuQiaoFeiNum");
	}

	@Test
	public void guoHuBooksACollectionAtHomeAndCancels() throws Exception {
		loggedInAs(2);
		CheLiangGuoHuActivity form = start(CheLiangGuoHuActivity.class);
		// rbShangMen reveals the section for the collection address.
		form.findViewById(R.id.rbShangMen).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_shangmen).getVisibility());
		setText(form, R.id.etTime, sent());
		submit(form, "预约成功，请进‘我的服务’查看详情");
		Activity detail = open(list(CheLiangGuoHuListActivity.class, "QiCheGuoHuNum", 1), CheLiangGuoHuActivity.class);
		// The detail shows the date zero-padded, the same way the list does.
		assertEquals(shown(), text(detail, R.id.etTime));
		assertTrue(((CompoundButton) detail.findViewById(R.id.rbShangMen)).isChecked());
		cancel(detail);
		list(CheLiangGuoHuListActivity.class, "QiCheGuoHuNum", 0);
	}

	@Test
	public void bianGengCountsTheBookingAndCancelsTheChangeShownFromTheList() throws Exception {
		loggedInAs(2);
		CheLiangBianGengActivity form = start(CheLiangBianGengActivity.class);
		((Spinner) form.findViewById(R.id.spChange)).setSelection(1);
		setText(form, R.id.etTime, sent());
		submit(form, BOOKED);
		assertEquals(1, prefs().getInt("CheLiangBianGengNum", 0));
		Activity detail = open(list(CheLiangBianGengListActivity.class, "CheLiangBianGengNum", 1),
				CheLiangBianGengActivity.class);
		assertEquals("更换发动机", ((Spinner) detail.findViewById(R.id.spChange)).getSelectedItem());
		cancel(detail);
		list(CheLiangBianGengListActivity.class, "CheLiangBianGengNum", 0);
	}

	// ---- the rules the forms rest on (the same code in every family: tested once) ----

	@Test
	public void formRefusesMissingOrBadFieldsAndShowsTheServersRefusal() throws Exception {
		loggedInAs(1);
		YuYueShenCheActivity form = start(YuYueShenCheActivity.class);
		View submit = form.findViewById(R.id.btnSubmit);
		// The checks run in order: date, address, phone, then the server's user lookup.
		submit.performClick();
		waitForToast("请选择预约时间");
		setText(form, R.id.etTime, sent());
		setText(form, R.id.etAddress, "");
		submit.performClick();
		waitForToast("请填写地址");
		setText(form, R.id.etAddress, "重庆市渝中区解放碑1号");
		setText(form, R.id.etPhone, "1380000000");
		submit.performClick();
		waitForToast("请填写正确的电话号码");
		setText(form, R.id.etPhone, "13800000001");
		// userid 9 has no account, so the server refuses with 用户不存在.
		prefs().edit().putString("userid", "9").commit();
		submit.performClick();
		waitForToast("用户不存在");
		// Runs any delayed finish, so isFinishing shows the form really stayed.
		idle();
		assertFalse(form.isFinishing());
	}

	// ---- the lists and records when the server refuses, fails or answers no JSON ----

	/** Each list: the family its server records, the list, the count it stores. */
	private static final Object[][] LISTS = { { "carefulcar", YuYueShenCheListActivity.class, "ShenCheNum" },
			{ "cardno", YuYueShenZhengListActivity.class, "ShenZhengNum" },
			{ "luqiaofei", LuQiaoFeiListActivity.class, "LuQiaoFeiNum" },
			{ "transfercar", CheLiangGuoHuListActivity.class, "QiCheGuoHuNum" },
			{ "colorchange", CheLiangBianGengListActivity.class, "CheLiangBianGengNum" },
			{ "infochange", XinXiBianGengListActivity.class, "XinxiBianGengNum" },
			{ "reissuecredential", BuBanZhengJianListActivity.class, "BuBanZhengJianNum" },
			{ "peccancy", WeiZhangChuLiListActivity.class, "WeiZhangNum" },
			{ "carefulnewcar", XinCheShenCheListActivity.class, "XinCheShenHeNum" } };

	@Test
	public void listsLoadOnceAfterARestartKeepARefusedDeleteAndSayWhenTheAnswerIsNoJsonOrTheServerIsDown()
			throws Exception {
		loggedInAs(1);
		List<ActivityController<? extends Activity>> lists = new ArrayList<>();
		for (Object[] l : LISTS) {
			// book adds one record of the family for user 1 over HTTP, bypassing the form.
			book((String) l[0]);
			ActivityController<? extends Activity> c;
			// The wait after this block requires exactly one row, so a load started by create and
			// another started by resume must not add up to two.
			synchronized (server) { // the server answers once the list, stopped before its answer, is back
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) l[1];
				c = Robolectric.buildActivity(cls).setup();
				c.pause().stop().restart().start().resume();
			}
			// The -1 default keeps an unset count from matching.
			waitFor(() -> prefs().getInt((String) l[2], -1) == 1 && lv(c.get()).getChildCount() == 1);
			// With userid 9 the delete is refused, and both the row and the stored count must
			// stay.
			prefs().edit().putString("userid", "9").commit();
			ShadowToast.reset();
			row(c.get()).findViewById(R.id.btnRightDel).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			waitForToast("用户不存在");
			assertEquals(l[1] + " keeps the row", 1, lv(c.get()).getChildCount());
			assertEquals(1, prefs().getInt((String) l[2], -1));
			// Restores user 1 before the next family.
			prefs().edit().putString("userid", "1").commit();
			lists.add(c);
		}
		// From here on, every request gets the "busy (1)" answer.
		serverAnswersNoJson();
		for (ActivityController<? extends Activity> c : lists) {
			row(c.get()).findViewById(R.id.btnRightDel).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			// A delete whose answer cannot be read also keeps its row.
			saysNoJson();
			assertEquals(1, lv(c.get()).getChildCount());
		}
		for (ActivityController<? extends Activity> c : lists.subList(0, 8)) { // all but 新车审车 load on resume
			// A reload that gets no JSON is reported the same way.
			c.pause().stop().restart().start().resume();
			saysNoJson();
		}
		serverDown();
		for (ActivityController<? extends Activity> c : lists.subList(0, 8)) {
			ShadowToast.reset();
			// With no server, each reload must end in a toast with the progress dialog closed.
			c.pause().stop().restart().start().resume();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
			// Runs delayed work before the rows are counted.
			idle();
			assertEquals(0, lv(c.get()).getChildCount()); // no stale row left to tap
		}
	}

	@Test
	public void formsAndRecordsCloseTheirSpinnerAndSayWhatWentWrong() throws Exception {
		loggedInAs(1);
		List<Class<? extends Activity>> records = Arrays.asList(LuQiaoFeiActivity.class, XinCheShenCheActivity.class,
				YuYueShenZhengActivity.class, CheLiangGuoHuActivity.class);
		List<Class<? extends Activity>> forms = Arrays.asList(LuQiaoFeiActivity.class, XinCheShenCheActivity.class,
				YuYueShenZhengActivity.class, CheLiangGuoHuActivity.class, CheLiangBianGengActivity.class,
				XinXiBianGengActivity.class, BuBanZhengJianActivity.class);
		List<Activity> open = new ArrayList<>();
		for (String family : new String[] { "luqiaofei", "carefulnewcar", "cardno", "transfercar" }) {
			book(family);
			// The id passed is the number of bookings so far plus one, matching the order of the
			// book calls.
			Activity a = record(records.get(open.size()), String.valueOf(open.size() + 1));
			waitFor(() -> "取消预约".equals(text(a, R.id.btnSubmit)));
			open.add(a);
		}
		// Only the first three record screens are tried with the unknown id 99.
		for (Class<? extends Activity> cls : records.subList(0, 3)) {
			ShadowToast.reset();
			record(cls, "99");
			waitForToast("记录不存在");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		serverAnswersNoJson();
		for (Class<? extends Activity> cls : records) {
			// Record screens opened after the switch report the unreadable answer.
			record(cls, "1");
			saysNoJson();
		}
		for (Class<? extends Activity> cls : forms) {
			// filled sets only the date and return address; the other fields come from the
			// profile.
			Activity f = filled(cls);
			f.findViewById(R.id.btnSubmit).performClick();
			saysNoJson();
			assertFalse(f.isFinishing());
		}
		// With no server, cancelling an open record, opening a record and submitting a form must
		// each end in a toast and a closed spinner.
		serverDown();
		for (Activity a : open) {
			fails(() -> a.findViewById(R.id.btnSubmit).performClick());
		}
		for (Class<? extends Activity> cls : records) {
			fails(() -> record(cls, "1"));
		}
		for (Class<? extends Activity> cls : forms) {
			fails(() -> filled(cls).findViewById(R.id.btnSubmit).performClick());
		}
	}

	@Test
	public void screensStopTheirRequestThreadsWhenClosed() throws Exception {
		loggedInAs(2);
		// Counts Volley dispatcher threads before these screens exist.
		long before = dispatchers();
		for (Class<? extends Activity> cls : Arrays.asList(BuBanZhengJianActivity.class,
				BuBanZhengJianListActivity.class, CheLiangBianGengActivity.class)) {
			// Each screen goes through its whole lifecycle, up to destroy.
			Robolectric.buildActivity(cls).setup().pause().stop().destroy();
		}
		// The count returning to its earlier value shows each screen stopped the dispatchers its
		// request queue started.
		waitFor(() -> dispatchers() == before);
	}

	// ---- helpers ----

	/** Books a record of this family for user 1 straight at the server. */
	private void book(String family) throws Exception {
		// Addresses StubServer by its own port.
		HttpURLConnection h = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/e/member/bespeak.php").openConnection();
		h.setDoOutput(true);
		// enews is "add" followed by the family name, and the date uses the unpadded sent() form
		// the pickers write.
		h.getOutputStream().write(("enews=add" + family + "&userid=1&appointmenttime=" + sent()).getBytes("UTF-8"));
		assertEquals(200, h.getResponseCode());
	}

	/** Opens the record with this id, as its list does. */
	private static Activity record(Class<? extends Activity> cls, String id) {
		// flag 1 together with an id and userid opens the record view instead of a blank form.
		return start(cls, new Intent(context(), cls).putExtra("flag", 1).putExtra("id", id).putExtra("userid", "1"));
	}

	/** A new form with its date and return address filled in; the rest comes from the profile. */
	private static Activity filled(Class<? extends Activity> cls) {
		Activity f = start(cls);
		for (int id : new int[] { R.id.etTime, R.id.tvTime, R.id.etBackAddress }) {
			TextView t = f.findViewById(id);
			// Fields a form lacks come back null and are skipped.
			if (t != null) t.setText(id == R.id.etBackAddress ? "重庆市渝北区" : sent());
		}
		return f;
	}

	/** The answer that is no JSON is reported and the spinner is gone. */
	private static void saysNoJson() throws Exception {
		waitForNoJsonReport();
		// The report alone is not enough; the progress dialog must be closed too.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Reset so that the next wait needs a new report.
		ShadowToast.reset();
	}

	private static long dispatchers() {
		// Counts live threads of Volley's two dispatcher types.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof NetworkDispatcher || t instanceof CacheDispatcher).count();
	}

	/** The next day whose month and day have one digit, so that the lists' padding shows. */
	private static Calendar day() {
		Calendar c = Calendar.getInstance();
		// Moves at least one day forward, then keeps going until the month index is at most 8 and
		// the day at most 9, so both print as one digit. For example, starting on day 15 it stops
		// at day 1 of the next month whose index is 8 or less.
		do {
			c.add(Calendar.DAY_OF_MONTH, 1);
		} while (c.get(Calendar.MONTH) > 8 || c.get(Calendar.DAY_OF_MONTH) > 9);
		return c;
	}

	/** The date as the forms' pickers write it (2026-3-7). */
	private static String sent() {
		Calendar c = day();
		// MONTH is zero-based, hence the +1, and nothing is padded: month index 2, day 7 is
		// written as year-3-7.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
	}

	/** The date as the lists show it (2026-03-07). */
	private static String shown() {
		// Zero-padded, so the same day is written as year-03-07.
		return new SimpleDateFormat("yyyy-MM-dd").format(day().getTime());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void setText(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void idle() {
		// Advances the clock 3 seconds to run delayed posts, such as a finish after a success.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static MainActivity servicesTab() throws Exception {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.rbFuwu).performClick();
		// Waits until the tab's layout, which holds tvVip, has been inflated.
		waitFor(() -> main.findViewById(R.id.tvVip) != null);
		return main;
	}

	private static Intent opened(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns null when the click started nothing.
		return nextStarted(a);
	}

	private static Button titleRight(Activity a) {
		// Reads the rightButton field of the BaseLayout that is the first child of the content
		// view.
		return ((BaseLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).rightButton;
	}

	/** Submits the form: the success message, then the screen closes. */
	private static void submit(Activity form, String message) throws Exception {
		form.findViewById(R.id.btnSubmit).performClick();
		waitForToast(message);
		idle();
		assertTrue(form.isFinishing());
	}

	private static ListView lv(Activity list) {
		return (ListView) list.findViewById(R.id.lvCommon);
	}

	private static View row(Activity list) {
		return lv(list).getChildAt(0);
	}

	/** Starts the list; once loaded it shows {@code rows} records (the booked one) and stores the count. */
	private static Activity list(Class<? extends Activity> cls, String countKey, int rows) throws Exception {
		Activity a = start(cls);
		// Both the stored count and the drawn rows must reach rows before the titles are read.
		waitFor(() -> prefs().getInt(countKey, -1) == rows && lv(a).getChildCount() == rows);
		if (rows == 1) {
			assertEquals("预约时间：" + shown(), ((TextView) row(a).findViewById(R.id.tv_title)).getText().toString());
			assertEquals("未处理", ((TextView) row(a).findViewById(R.id.tv_state)).getText().toString());
		}
		return a;
	}

	/** Taps the row; the record opens read-only, offering 取消预约. */
	private static Activity open(Activity list, Class<? extends Activity> cls) throws Exception {
		// Clicking the front goes through SwipeListView's front click listener into
		// performItemClick and the list's own handler.
		row(list).findViewById(R.id.front).performClick();
		Intent it = nextStarted(list);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		Activity a = start(cls, it);
		waitFor(() -> "取消预约".equals(text(a, R.id.btnSubmit)));
		// A disabled etPhone shows the record opened read-only.
		assertFalse(a.findViewById(R.id.etPhone).isEnabled());
		return a;
	}

	/** 取消预约: the server's message, then the screen closes. */
	private static void cancel(Activity detail) throws Exception {
		detail.findViewById(R.id.btnSubmit).performClick();
		waitForToast("删除成功");
		idle();
		assertTrue(detail.isFinishing());
	}

	/** 确定 (the dialog's negative button): the row goes and the count follows. */
	private static void confirmDelete(Activity list, String countKey) throws Exception {
		// The negative button confirms the delete in these dialogs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("删除成功");
		waitFor(() -> lv(list).getChildCount() == 0);
		// The stored count follows the row down to 0.
		assertEquals(0, prefs().getInt(countKey, -1));
	}
}
