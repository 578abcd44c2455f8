package me.mark.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import me.mark.work.DFILE;
import me.mark.work.Http;
import me.mark.work.Posts;
import me.mark.work.Tool;

import net.youmi.android.AdManager;
import net.youmi.android.spot.SpotManager;

public class MainActivity extends Activity {

	private Http http;
	private Posts posts;
	private DFILE df;
	private boolean isRe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AdManager.getInstance(this).init("YOUR_APP_ID",
				"YOUR_APP_SECRET", false);
		SpotManager.getInstance(this).loadSplashSpotAds();
		AdManager.getInstance(MainActivity.this).setUserDataCollect(true);
		SpotManager.getInstance(this).loadSpotAds();

		df = new DFILE();
		df.MK();
		one();
		jump();
		df.write("stop.mk", "false");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRe) {
			df.write("stop.mk", "true");
			if (df.load("open.mk").equals("true")) {
				SpotManager.getInstance(this).showSplashSpotAds(this, End.class);
			} else {
				finish();
			}
		}
		isRe = true;
	}

	Runnable zhuc = new Runnable() {

		@Override
		public void run() {
			// 取手机IMEI号
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();

			// 同步注册
			posts.zhuc(imei);

			String cvs = Http.Gets("http://app-config.example/version/config.php");
			if (cvs == null || cvs.equals("")) {
				handler.sendEmptyMessage(11);
			} else {
				ContentValues values = Tool.getConVe(cvs);
				if (values.getAsString("mi").equals("1")) {
					df.write("open.mk", "true");
				} else {
					df.write("open.mk", "false");
				}
			}
		}
	};

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(MainActivity.this, "调用一次", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				Toast.makeText(MainActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;

			case 10:
				Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;

			case 11:
				Toast.makeText(MainActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void one() {
		http = new Http();
		posts = new Posts();
		new Thread(zhuc).start();
	}

	private void jump() {
		new Thread() {
			public void run() {
				try {
					sleep(2000);
					Intent intent = new Intent(MainActivity.this, Marks.class);
					startActivity(intent);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	private void out() {
		new Thread() {
			public void run() {
				try {
					sleep(1500);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
