/*
 * Submission screen: tapping submit reads the name and text fields, then a worker calls Posts.put
 * with them and the device ID. Any non-empty reply posts message 1, which shows a success toast
 * and clears the text field. A null or empty reply posts message 20, which shows a connection
 * error.
 */
package me.mark.act;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.mark.work.Posts;

public class Put extends Activity {
	private EditText Name, Text;
	private String name, text;
	private TextView back, submit;
	private Posts posts;

	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cooperate);
		one();
		two();
	}

	private void one() {
		posts = new Posts();
		Text = (EditText) findViewById(R.id.editText1);
		Name = (EditText) findViewById(R.id.editText2);
		back = (TextView) findViewById(R.id.textView1);
		submit = (TextView) findViewById(R.id.textView4);
	}

	private void two() {
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The fields are read on the UI thread and handed to the worker through name and
				// text; starting the thread after these writes makes them visible to it.
				name = Name.getText().toString();
				text = Text.getText().toString();
				new Thread(put).start();
			}
		});
	}

	Runnable put = new Runnable() {
		public void run() {
			TelephonyManager im = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = im.getDeviceId();
			String xml = posts.put(text, name, imei);

			// The reply's content is not checked; only null or empty counts as a failure.
			if (xml == null || xml.equals("")) {
				handler.sendEmptyMessage(20);
			} else {
				handler.sendEmptyMessage(1);
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(Put.this, "投稿成功", Toast.LENGTH_SHORT).show();
				// Only the text field is cleared; the name stays for the next submission.
				Text.setText("");
				break;
			case 20:
				Toast.makeText(Put.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

}
