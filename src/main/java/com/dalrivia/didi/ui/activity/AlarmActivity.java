/*
 * Shows an alarm over the lock screen. onCreate makes the window fullscreen, turns the screen on,
 * dismisses the keyguard, starts AlarmService and opens a dialog whose message is the CONTENT
 * extra. The dialog's button stops the service, opens MainActivity and finishes this activity. In
 * this class, the service is stopped only in that button's handler.
 */
package com.dalrivia.didi.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.WindowManager;

import com.dalrivia.didi.db.DatabaseHelper;
import com.dalrivia.didi.service.AlarmService;
import com.dalrivia.didi.ui.R;

public class AlarmActivity extends Activity {
    private DatabaseHelper dbHelper;
    String mtime = "";
    String mtext = "";
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the helper on the database file didi.sql; only deleteData uses it.
        dbHelper = new DatabaseHelper(this, "didi.sql");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These flags let the window appear above the lock screen and switch the display on, so
        // the alarm shows even while the device is asleep.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        Intent intentSV = new Intent(this, AlarmService.class);
		startService(intentSV);
		String content=getIntent().getStringExtra("CONTENT");
		new AlertDialog.Builder(this).setIcon(R.drawable.bell).setTitle(
	    		"闹钟").setMessage(
	    		content).setPositiveButton(
	    		"好的",
	    		new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog,
	    		int whichButton) {
	    		// The service is stopped before MainActivity opens; finish() then removes this
	    		// screen from the back stack.
	    		Intent intentSV = new Intent(AlarmActivity.this, AlarmService.class);
	    		stopService(intentSV);
	    		Intent intent = new Intent(AlarmActivity.this,
                        MainActivity.class);
                startActivity(intent);
                finish();
	    		}
	    		}).show();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    public void addData() {
    }

    /**
     * Deletes the user row whose _id equals did. Each call opens and closes its own database
     * handle.
     */
    public void deleteData(int did) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.execSQL("DELETE FROM user WHERE _id=" + Integer.toString(did));
        db.close();
    }
}
