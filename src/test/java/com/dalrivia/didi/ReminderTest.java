/*
 * Covers date reminders. SetTimeActivity, started with a TYPE, lets the user pick a day in a date
 * dialog and refuses days before now. It saves the chosen day to preferences and schedules an
 * alarm at 09:00 that day, a broadcast to AlarmReceiver that carries the reminder text.
 * AlarmReceiver opens AlarmActivity, which starts AlarmService and shows the text in a dialog;
 * confirming stops the service and returns to the main screen. The helpers make days relative to
 * now, drive the date dialog and read alarms from the shadow AlarmManager.
 */
package com.dalrivia.didi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.TextView;

import com.dalrivia.didi.db.DatabaseHelper;
import com.dalrivia.didi.service.AlarmReceiver;
import com.dalrivia.didi.service.AlarmService;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.*;

import java.util.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

public class ReminderTest extends AppTestBase {

	/**
	 * Keeps the current time of day and moves n days, backwards when n is negative; the alarm
	 * check later resets the time fields.
	 */
	private static Calendar inDays(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return c;
	}

	/**
	 * TYPE 1 saves under BAOYANGTIME, 2 and 3 together fill SHENCHETIME and BAOXIANTIME, and 7 is
	 * refused as a parameter error.
	 */
	private static SetTimeActivity pick(int type, Calendar c) {
		SetTimeActivity a = start(SetTimeActivity.class, new Intent(context(), SetTimeActivity.class).putExtra("TYPE", type));
		pick(a, c);
		return a;
	}

	private static void pick(SetTimeActivity a, Calendar c) {
		a.findViewById(R.id.layout_chooseTime).performClick();
		// Takes the date dialog as the latest one shown, sets the day and presses OK as a user
		// would; idle runs whatever the click posted.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static String text(ShadowAlarmManager.ScheduledAlarm s) {
		// Each alarm must be a broadcast aimed at AlarmReceiver; its CONTENT extra is the text
		// shown when the alarm rings.
		assertTrue(shadowOf(s.operation).isBroadcastIntent());
		Intent i = shadowOf(s.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("CONTENT");
	}

	@Test
	public void savesTheDateAndSetsAnAlarmAtNineAfterARefusedPick() throws Exception {
		Calendar c = inDays(3);
		SetTimeActivity a = pick(1, c);
		// A past day picked after a valid one is refused with a toast and leaves the earlier day
		// shown, so the submit still uses the day three days ahead.
		pick(a, inDays(-1));
		assertEquals("闹钟时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
		// The day is shown and saved without zero padding, and Calendar months start at 0, hence
		// the +1: month index 2 and day 7 give year-3-7.
		String day = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
		assertEquals(day, ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
		a.findViewById(R.id.btnSubmit).performClick();
		assertTrue(a.isFinishing());
		assertEquals(day, prefs().getString("BAOYANGTIME", ""));
		// The alarm must fall at exactly 09:00:00.000 of the picked day in the default time zone.
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		assertEquals(1, alarms().size());
		assertEquals(c.getTimeInMillis(), alarms().get(0).triggerAtTime);
		assertEquals("保养时间到啦", text(alarms().get(0)));
	}

	@Test
	public void eachReminderGetsItsOwnAlarm() throws Exception {
		// Two reminders of different types must leave one alarm per text, so the second does not
		// replace the first.
		pick(2, inDays(1)).findViewById(R.id.btnSubmit).performClick();
		pick(3, inDays(2)).findViewById(R.id.btnSubmit).performClick();
		assertFalse(prefs().getString("SHENCHETIME", "").isEmpty());
		assertFalse(prefs().getString("BAOXIANTIME", "").isEmpty());
		Set<String> texts = new HashSet<>();
		for (ShadowAlarmManager.ScheduledAlarm s : alarms())
			texts.add(text(s));
		assertEquals(new HashSet<>(Arrays.asList("审车时间到啦", "保险时间到啦")), texts);
	}

	@Test
	public void refusesAPastDayNoDayAndAnUnknownType() throws Exception {
		start(SetTimeActivity.class, new Intent(context(), SetTimeActivity.class).putExtra("TYPE", 7));
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		SetTimeActivity a = pick(1, inDays(-1));
		assertEquals("闹钟时间必须大于当前时间", ShadowToast.getTextOfLatestToast());
		// With no day accepted, submit gives the choose-a-time toast and leaves nothing behind: no
		// finish, no alarm and no saved day.
		a.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertTrue(alarms().isEmpty() && prefs().getString("BAOYANGTIME", "").isEmpty());
	}

	@Test
	public void alarmShowsItsTextRingsAndReturnsHome() throws Exception {
		pick(2, inDays(1)).findViewById(R.id.btnSubmit).performClick();
		// Calls the receiver directly, as the alarm would; an activity started from a non-activity
		// context needs FLAG_ACTIVITY_NEW_TASK, which is checked next.
		new AlarmReceiver().onReceive(context(), new Intent().putExtra("CONTENT", "审车时间到啦"));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent it = app.getNextStartedActivity();
		assertEquals(AlarmActivity.class.getName(), it.getComponent().getClassName());
		assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		AlarmActivity a = start(AlarmActivity.class, it);
		// After deleteData(1), the user table of didi.sql must hold no rows.
		a.deleteData(1);
		assertEquals(0, DatabaseUtils.queryNumEntries(new DatabaseHelper(context(), "didi.sql").getReadableDatabase(), "user"));
		assertEquals(AlarmService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("审车时间到啦", shadowOf(d).getMessage().toString());
		// Confirming must stop AlarmService, start the main screen and finish the alarm screen.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AlarmService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
