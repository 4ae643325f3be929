/*
 * Plays an alarm sound in a loop from onCreate until the service is stopped, then releases the
 * player in onDestroy.
 */
package com.dalrivia.didi.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

/*
 * 循环播放闹钟铃声, 直到 stopService
 */
public class AlarmService extends Service {

	private MediaPlayer player;

	@Override
	public void onCreate() {
		super.onCreate();
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		// Falls back from the alarm tone to the notification tone, and then to the ringtone, when
		// a device has no default set.
		if (uri == null)
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		if (uri == null)
			uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		try {
			player = new MediaPlayer();
			player.setDataSource(this, uri);
			player.setLooping(true);
			player.prepare();
			player.start();
		} catch (Exception e) {
			// 没有可用的铃声时不响, 服务照常运行
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// The player is assigned before setup can fail, so it is released even when playback never
		// started.
		if (player != null)
			player.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
