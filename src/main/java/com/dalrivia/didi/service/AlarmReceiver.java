/*
 * On an alarm broadcast, opens AlarmActivity and passes along the CONTENT text from the incoming
 * intent.
 */
package com.dalrivia.didi.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrivia.didi.ui.activity.AlarmActivity;

/*
 * 闹钟到时: 打开 AlarmActivity 显示提醒内容
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent it = new Intent(context, AlarmActivity.class);
		it.putExtra("CONTENT", intent.getStringExtra("CONTENT"));
		// A receiver's context is not an Activity, so starting one from it needs NEW_TASK.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
