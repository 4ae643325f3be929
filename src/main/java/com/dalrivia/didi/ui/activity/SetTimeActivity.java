/*
 * Lets the user set a date for one of three reminder kinds, chosen by the TYPE extra (1 to 3), and
 * then schedules a reminder for it. The date picker callback accepts only today or later and
 * stores year, month and day. On submit the date text is saved in shared preferences under a key
 * for its kind, addData inserts a row into the user table, and setAlarmClock schedules a broadcast
 * to AlarmReceiver at 09:00 on that day. addData must run first, because the row id it stores
 * becomes the alarm's request code.
 */
package com.dalrivia.didi.ui.activity;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrivia.didi.db.DatabaseHelper;
import com.dalrivia.didi.service.AlarmReceiver;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.util.Common;

import java.util.Calendar;

// 设置保养、年检、保险提醒时间
public class SetTimeActivity extends BaseActivity {

	private Button btnSubmit;
	private TextView tvTabTitle;
	private TextView tvTime;
	private RelativeLayout layout_chooseTime;

	private Calendar mCalendar;
	/**
	 * year, month and day hold the accepted pick; month is zero-based as DatePicker gives it.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Reminder kind from the TYPE extra: 1, 2 or 3 select the title, message and preference key.
	 */
	private int type = 0;
	private DatabaseHelper dbHelper;
	/**
	 * Row id from the last insert. It is used as the PendingIntent request code, so reminders
	 * saved in different rows do not replace one another.
	 */
	private long alarm_id=0;
	@Override
	protected void HandleTitleBarEvent(int buttonId) {
		if (buttonId == 0)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_settime);
		setTitleBar(R.drawable.title_back_selector, "", 0, "");
		dbHelper = new DatabaseHelper(this, "didi.sql");
		findView();
		getData();
	}
	
	private void findView() {
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		tvTabTitle = (TextView) findViewById(R.id.tvTabTitle);
		tvTime = (TextView) findViewById(R.id.tvTime);
		layout_chooseTime = (RelativeLayout) findViewById(R.id.layout_chooseTime);
		btnSubmit.setOnClickListener(this);
		layout_chooseTime.setOnClickListener(this);
	}

	private void getData() {
		type = getIntent().getIntExtra("TYPE", 0);
		String tab_title = "", title = "";
		switch (type) {
		case 1:
			title = "保养提醒";
			tab_title = "下次保养";
			break;
		case 2:
			title = "审车提醒";
			tab_title = "购车时间";
			break;
		case 3:
			title = "保险提醒";
			tab_title = "投保时间";
			break;
		default:
			// An unknown TYPE leaves the title and tab title empty, and submit later saves no
			// preference.
			m.showTextLong("参数错误");
			break;
		}
		SetTitle(title);
		tvTabTitle.setText(tab_title);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btnSubmit:
			// Blocks submit while tvTime still shows the placeholder text; updateDate replaces
			// that text once a valid date is picked.
			if (tvTime.getText().equals("未设置")) {
				m.showTextLong("请选择时间");
			} else {
				if(mCalendar.getTimeInMillis()==System.currentTimeMillis()){
					m.showTextLong("请选择时间");
				}else{
					String content = "";
					SharedPreferences.Editor editor = sp.edit();
					switch (type) {
					case 1:
						content = "保养时间到啦";
						editor.putString("BAOYANGTIME", tvTime.getText().toString());
						break;
					case 2:
						content = "审车时间到啦";
						editor.putString("SHENCHETIME", tvTime.getText().toString());
						break;
					case 3:
						content = "保险时间到啦";
						editor.putString("BAOXIANTIME", tvTime.getText().toString());
						break;
					default:
						break;
					}
					addData(content, tvTime.getText().toString(), 1);
					setAlarmClock(content);
					// Saves the date text under the key chosen above, after the row is inserted
					// and the alarm is set.
					editor.commit();
					finish();
				}				
			}
			break;
		case R.id.layout_chooseTime:
			Common.showDateDialog(this, datelistener);
			break;
		default:
			break;
		}
	}

	// 日期选择监听器
	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int myyear, int monthOfYear,
				int dayOfMonth) {
			// Today's date is compared without touching year, month and day. They take the picked
			// date only if it is not earlier, so today is accepted.
			mCalendar = Calendar.getInstance();
			int nowYear = mCalendar.get(Calendar.YEAR);
			int nowMonth = mCalendar.get(Calendar.MONTH);
			int nowDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			// 选择的日期早于今天时不接受
			if (nowYear > myyear || (nowYear == myyear && (nowMonth > monthOfYear
					|| (nowMonth == monthOfYear && nowDay > dayOfMonth)))) {
				m.showTextShort("闹钟时间必须大于当前时间");
			} else {
				year = myyear;
				month = monthOfYear;
				day = dayOfMonth;
				updateDate();
			}
		}

		private void updateDate() {
			// Adds 1 because Calendar months start at 0, so month 0 is shown as 1.
			m.showTextLong("当前日期：" + year + "-" + (month + 1) + "-" + day);
			tvTime.setText(year + "-" + (month + 1) + "-" + day);
		}
	};

	private void setAlarmClock(String content) {
		// 创建一个日历实例,并准备好你要设置的时间
		mCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		mCalendar.set(Calendar.HOUR_OF_DAY, 9); // 设置小时
		mCalendar.set(Calendar.MINUTE, 0);// 设置分钟
		mCalendar.set(Calendar.SECOND, 0);// 设置秒
		mCalendar.set(Calendar.MILLISECOND, 0);// 设置毫秒
		AlarmManager mAlarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		intent.putExtra("CONTENT", content);
		// Casts the row id to int for use as the request code; the message goes to AlarmReceiver
		// as the CONTENT extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this,(int)alarm_id, intent, 0);
		// RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
		mAlarm.set(AlarmManager.RTC_WAKEUP,mCalendar.getTimeInMillis(),pendingIntent);
	}
	
	public void addData(String mtext,String mtime,long isalarm){
		ContentValues values=new ContentValues();
		values.put("mtext", mtext);
		values.put("mtime", mtime);
		values.put("isalarm", isalarm);
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		// insert returns the new row id, or -1 if the insert fails; that value becomes the alarm's
		// request code.
		alarm_id=db.insert("user", null, values);
		db.close();
	}
	
}
