/*
 * Registration screen: an 11-character phone number and a password are posted with the device ID
 * on a background thread through Posts.zhuc2, and the result is shown on the UI thread through a
 * Handler. The worker takes the status text between "st=" and the next ";" and sends it as message
 * 20. The handler shows it as a toast and closes the screen when it reads "注册成功". one() must run
 * before two(), because the listeners use the views that one() looks up.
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

import me.mark.work.Dia;
import me.mark.work.Posts;

/* 注册
 * 1.提交注册信息
 * 2.完成注册
 * */
public class Mzc extends Activity {
	private Dia dialog;
	private EditText phoneInput, passwordInput;
	private TextView Rule,back;
	private Handler handler;
	private TextView statusText;
	private Posts posts;
	private String phone, pass;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mzc);
		one();
		two();
		// Clicks are only delivered after onCreate returns, so this handler exists by the time a
		// registration thread sends to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 20:
					// The status text comes from the worker as the message object; the success
					// string must match exactly for the screen to close.
					String st = msg.obj.toString();
					Toast.makeText(Mzc.this, st, Toast.LENGTH_LONG)
							.show();
					if (st.equals("注册成功")) {
						finish();
					}
					break;
				case 1:
					Toast.makeText(Mzc.this, "该手机号已注册", Toast.LENGTH_LONG)
					.show();
					statusText.setText("已注册");
					break;
				case 2:
					Toast.makeText(Mzc.this, "注册成功", Toast.LENGTH_LONG)
					.show();
					break;
				}
			}
		};
	}

	private void one() {
		posts = new Posts();
		statusText = (TextView) findViewById(R.id.state);
		back = (TextView) findViewById(R.id.textView1);
		Rule = (TextView) findViewById(R.id.textView3);
		phoneInput = (EditText) findViewById(R.id.editText1);
		passwordInput = (EditText) findViewById(R.id.EditText01);
	}

	private void two() {
		Rule.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		statusText.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				phone = phoneInput.getText().toString();
				// Only the length is checked: "13800000000" (11 characters) passes, while 10 or 12
				// characters show the toast instead, and the password is not checked at all.
				if (phone.length() == 11) {
					pass = passwordInput.getText().toString();
					statusText.setText("请稍后..");
					submitRegistration();
				} else {
					Toast.makeText(Mzc.this, "请填写正确号码",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// ========================== 线程方法 ============================
	private void submitRegistration() {
		new Thread() {
			public void run() {
				// Runs on the worker thread, because the network call in zhuc2 must not block the
				// UI thread.
				TelephonyManager im = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				String imei = im.getDeviceId();
				String xml = posts.zhuc2(phone, pass, imei);
				// No reply, or one without "st=...;", shows the same words as Login's.
				int a = xml == null ? -1 : xml.indexOf("st=");
				// The search for ";" starts at a, so an earlier ";" is skipped: for "x;st=注册成功;" a
				// is 2 and ab is 9, and substring(5, 9) gives "注册成功".
				int ab = a < 0 ? -1 : xml.indexOf(";", a);
				final String state = ab < 0 ? "你联网了没？" : xml.substring(a + 3, ab);
				// The UI can only be changed on the main thread, so the text travels there in a
				// message.
				Message msg = new Message();
				msg.obj = state;
				msg.what = 20;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
