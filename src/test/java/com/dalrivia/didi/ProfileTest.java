/*
 * Exercises the signed-in profile features against the local test server: editing the profile with
 * a brand chosen on another screen, changing the password, and the message list with opening,
 * deleting and pull-to-refresh. Each test first picks a user with loggedInAs, and that user's
 * stored values prefill the forms. text and type read and fill text views by id, and cell builds
 * one adapter row to read a field. closesLater advances three seconds to see whether the delayed
 * finish after a success has run, and pull fakes a downward drag.
 */
package com.dalrivia.didi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.*;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTestBase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Runs the app's delayed finish. */
	private static boolean closesLater(Activity a) {
		// Three seconds of simulated time; true means a finish ran in that time, false that the
		// screen stayed open, as after a refused edit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return a.isFinishing();
	}

	private static String cell(ListView lv, int position, int id) {
		// With a null convertView, getView builds a fresh row, so the adapter's data at that
		// position is read without laying out the list.
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void editsTheProfileWithAPickedBrand() throws Exception {
		loggedInAs(2);
		UpdateUserInfoActivity a = start(UpdateUserInfoActivity.class);
		assertEquals("渝B88888 13900000002 李四 重庆市江北区观音桥2号 500102198802022345",
				String.join(" ", text(a, R.id.etCarNo), text(a, R.id.etPhone), text(a, R.id.etTrueName),
						text(a, R.id.etAddress), text(a, R.id.etCardNo1)));
		// The brand row starts the picker; receiveResult then delivers RESULT_OK with PINPAI as if
		// the picker had returned, and the form shows the brand.
		a.findViewById(R.id.layout_pinpai).performClick();
		Intent pick = nextStarted(a);
		assertEquals(CheLiangPinPaiActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("PINPAI", "丰田"));
		assertEquals("丰田", text(a, R.id.tvPinpai));
		type(a, R.id.etCardNo1, "500102198802029999");
		type(a, R.id.etPhone, "13900000009");
		a.findViewById(R.id.btnSubmit).performClick();
		waitForToast("操作成功");
		// After success, the typed card number and phone and the picked brand must all be in
		// preferences.
		assertEquals("500102198802029999", prefs().getString("cardno1", ""));
		assertEquals("13900000009 丰田", prefs().getString("phone", "") + " " + prefs().getString("brand", ""));
		// cardno2 is expected to hold a value that was never typed on this form.
		assertEquals("500102198802022346", prefs().getString("cardno2", ""));
		assertTrue(closesLater(a));
	}

	@Test
	public void profileEditRefusedOrOffline() throws Exception {
		loggedInAs(2);
		UpdateUserInfoActivity a = start(UpdateUserInfoActivity.class);
		// With the car number changed, the submit is refused with the failure toast and no delayed
		// close follows.
		type(a, R.id.etCarNo, "渝A12345");
		a.findViewById(R.id.btnSubmit).performClick();
		waitForToast("操作失败");
		assertFalse(closesLater(a));
		// A non-JSON answer and a down server must each still end on the failure toast.
		serverAnswersNoJson();
		failsAndClosesTheSpinner(a);
		serverDown();
		failsAndClosesTheSpinner(a);
		// With no active network, the submit must give the network-unavailable toast instead.
		shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		a.findViewById(R.id.btnSubmit).performClick();
		waitForToast("网络不可用，请检查网络连接");
	}

	/**
	 * Wraps the click in fails, then requires the latest toast to be the failure one.
	 */
	private static void failsAndClosesTheSpinner(Activity a) throws Exception {
		fails(() -> a.findViewById(R.id.btnSubmit).performClick());
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Signs in as user 1, whose car number is prefilled, and submits the given old password with a
	 * matching new and confirm pair; "123456" succeeds and "111111" fails in the tests below.
	 */
	private static UpdatePwdActivity changePassword(String old) {
		loggedInAs(1);
		UpdatePwdActivity a = start(UpdatePwdActivity.class);
		assertEquals("渝A12345", text(a, R.id.etCarNo));
		type(a, R.id.etOldPwd, old);
		type(a, R.id.etNewPwd, "654321");
		type(a, R.id.etSurePwd, "654321");
		a.findViewById(R.id.btnSubmit).performClick();
		return a;
	}

	@Test
	public void changesThePassword() throws Exception {
		UpdatePwdActivity a = changePassword("123456");
		waitForToast("操作成功");
		assertTrue(closesLater(a));
	}

	@Test
	public void wrongOldPasswordOrADownServerFails() throws Exception {
		changePassword("111111");
		waitForToast("操作失败");
		// Clears the first failure toast, so the next wait can only pass on a toast from the
		// server-down attempt.
		ShadowToast.reset();
		serverDown();
		changePassword("123456");
		waitForToast("操作失败");
	}

	@Test
	public void listsOpensAndDeletesMessages() throws Exception {
		loggedInAs(1);
		UserMessageActivity a = start(UserMessageActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.slvMessage);
		waitFor(() -> lv.getAdapter().getCount() == 4); // header, two messages, footer
		assertEquals("欢迎使用 未读 审车提醒 已读", String.join(" ", cell(lv, 1, R.id.tvTitle),
				cell(lv, 1, R.id.tvState), cell(lv, 2, R.id.tvTitle), cell(lv, 2, R.id.tvState)));
		// Position 1 is the first message below the header; opening it starts the web page with
		// its mid and userid in the URL.
		lv.performItemClick(null, 1, 0);
		Intent page = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://203.0.113.10/e/member/msg/ViewMsg/msg.php?mid=1&userid=1", page.getStringExtra("URL"));
		// A long click on the second message opens a dialog whose neutral button deletes it; the
		// count drops from 4 to 3 and the first message stays at position 1.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitForToast("删除成功");
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("欢迎使用", cell(lv, 1, R.id.tvTitle));
	}

	@Test
	public void pullRefreshesTheMessagesAgainAndAgain() throws Exception {
		loggedInAs(1);
		UserMessageActivity a = start(UserMessageActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.slvMessage);
		waitFor(() -> lv.getAdapter().getCount() == 4);
		// the message is read on its page: a pull shows it read
		new URL("http://127.0.0.1:" + server.getPort() + "/e/member/msg/ViewMsg/msg.php?mid=1&userid=1").openStream().close();
		pull(lv);
		waitFor(() -> "已读".equals(cell(lv, 1, R.id.tvState)));
		serverAnswersNoJson();
		pull(lv);
		waitForNoJsonReport();
		serverDown();
		for (int i = 0; i < 2; i++) { // a failed pull leaves the next one possible
			ShadowToast.reset();
			pull(lv);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		}
	}

	/**
	 * Sends down at y=10, a move to y=600 and up at y=600, all at x=50 and one timestamp: a
	 * 590-pixel drag downward that the refresh tests use to start a reload.
	 */
	private static void pull(ListView lv) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	@Test
	public void backFromAPushedMessageOpensTheMainScreen() throws Exception {
		loggedInAs(1);
		// With FLAG "1", the back text must start the main screen and finish this one.
		UserMessageActivity a = start(UserMessageActivity.class, new Intent(context(), UserMessageActivity.class)
				.putExtra("FLAG", "1"));
		ArrayList<View> back = new ArrayList<>();
		// The back control is found by its text, since no id is used.
		a.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
		back.get(0).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
