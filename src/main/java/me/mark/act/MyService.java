package me.mark.act;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.view.WindowManager;

import me.mark.work.SQ;
import me.mark.work.Tool;

/**
 * The service the screens start: rings the alarms that have come, floats each newly saved mark on
 * the sea overlay, and keeps the notification whose tap opens the editor.
 */
public class MyService extends Service {
	private SQ sq;
	private Sea sea;
	private long lastId;
	private Handler handler = new Handler();
	private Runnable look = new Runnable() {
		public void run() {
			look();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sq = new SQ("marks", this);
		Cursor cursor = sq.mDH.rawQuery("select max(id) from marks", null);
		cursor.moveToFirst();
		lastId = cursor.getLong(0);
		cursor.close();
		MyApplication app = (MyApplication) getApplication();
		sea = new Sea(this, app.getWidth());
		((WindowManager) getSystemService(WINDOW_SERVICE)).addView(sea, app.getWindowParams());
		sea.start();
		PendingIntent tap = PendingIntent.getBroadcast(this, 0, new Intent("FILE_DOWNLOADED_ACTION"), 0);
		Notification notification = new Notification.Builder(this).setSmallIcon(android.R.drawable.ic_menu_edit)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.new_mark))
				.setOngoing(true).setContentIntent(tap).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		look();
		return START_STICKY;
	}

	/** Floats the marks saved since the last look and rings the alarms that have come. */
	private void look() {
		handler.removeCallbacks(look);
		Cursor cursor = sq.mDH.rawQuery("select id,text,color from marks where id>?",
				new String[] { String.valueOf(lastId) });
		while (cursor.moveToNext()) {
			sea.addBottle(cursor.getInt(2), cursor.getString(1));
			lastId = cursor.getLong(0);
		}
		cursor.close();
		boolean waiting = false;
		cursor = sq.mDH.rawQuery("select id,text,clock from marks where done=0 and clock<>''", null);
		while (cursor.moveToNext()) {
			if (Tool.isOver(cursor.getString(2))) {
				startActivity(new Intent(this, Clock.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("time", cursor.getString(2)).putExtra("text", cursor.getString(1)));
				sq.doing("marks", cursor.getString(0));
			} else {
				waiting = true;
			}
		}
		cursor.close();
		if (waiting) {
			handler.postDelayed(look, 60000);
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(look);
		((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(sea);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
		super.onDestroy();
	}
}
