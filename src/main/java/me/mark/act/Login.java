/*
 * Logs in with a phone number and password, prefilled from phone.mk and pass.mk. The login button
 * shows a wait dialog and runs LGin on a new thread, which calls posts.login and sorts the reply
 * into a handler code. Code 1 stores both credentials and closes the screen. The other codes show
 * a message in the dialog, make it dismissable and clear the login flag. The register text opens
 * Mzc.
 */
package me.mark.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.mark.work.DFILE;
import me.mark.work.Dia;
import me.mark.work.Posts;
import me.mark.work.Tool;

public class Login extends Activity {
	private TextView LG, ZC, State;
	private EditText Phone, Pass;
	private Posts posts;
	private Dia dialog;
	private DFILE df;
	/**
	 * 0 while idle and 1 while a request is running, so repeated taps cannot start a second
	 * thread.
	 */
	private int login;
	private String phone, pass;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		one();
		two();
		// The Handler is built on the UI thread after the listeners are set; this still happens
		// before any tap can start LGin.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Credentials are saved only on success, so a later launch and the send check
					// in Edit find the phone number.
					df.write("pass.mk", pass);
					df.write("phone.mk", phone);
					finish();
					break;
				case 4:
					// On failure the dialog can again be closed by tapping outside, and the flag
					// is cleared so the user can retry.
					dialog.setCanceledOnTouchOutside(true);
					login = 0;
					State.setText("你联网了没？");
					break;
				case 7:
					dialog.setCanceledOnTouchOutside(true);
					login = 0;
					State.setText(msg.obj.toString());
					break;
				case 11:
					dialog.setCanceledOnTouchOutside(true);
					login = 0;
					State.setText(msg.obj.toString());
					break;
				}
			}
		};
	}

	private void one() {
		df = new DFILE();
		posts = new Posts();
		Phone = (EditText) findViewById(R.id.editText1);
		Pass = (EditText) findViewById(R.id.editText2);
		LG = (TextView) findViewById(R.id.textView1);
		ZC = (TextView) findViewById(R.id.textView2);
		String pp = df.load("phone.mk");
		if (pp != null)
			Phone.setText(pp);
		String ps = df.load("pass.mk");
		if (ps != null)
			Pass.setText(ps);
	}

	private void two() {
		LG.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (login == 0) {
					login = 1;
					phone = Phone.getText().toString();
					pass = Pass.getText().toString();
					// An empty password with a phone number is still submitted; only an empty
					// phone number is stopped locally.
					if (pass.equals("") && !phone.equals("")) {
						waits(Login.this);
						new Thread(LGin).start();
					} else if (phone.equals("")) {
						login = 0;
						Toast.makeText(Login.this, "账号不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {
						waits(Login.this);
						new Thread(LGin).start();
					}
				}
			}
		});
		ZC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Mzc.class);
				startActivity(intent);
			}
		});
	}

	Runnable LGin = new Runnable() {
		@Override
		public void run() {
			// Runs off the UI thread. A null reply or one without "[end]" is treated as a network
			// failure (4), and a reply containing the success text gives 1.
			String xml = posts.login(phone, pass);
			if (xml == null)
				handler.sendEmptyMessage(4);
			else if (xml.indexOf("登录成功") >= 0)
				handler.sendEmptyMessage(1);
			else if (xml.indexOf("[end]") < 0)
				handler.sendEmptyMessage(4);
			else {
				// Only the text before "[end]" is parsed by Tool.getConVe, and its "st" value
				// becomes the message shown.
				String tt = xml.substring(0, xml.indexOf("[end]"));
				ContentValues va = Tool.getConVe(tt);
				tt = va.getAsString("st");
				Message msg = new Message();
				msg.obj = tt;
				// A reply without a state reads as no answer.
				msg.what = tt == null ? 4 : 11;
				handler.sendMessage(msg);
			}
		}
	};

	/**
	 * Each attempt builds a new dialog, and State is looked up inside it, so the handler writes
	 * into the dialog currently shown.
	 */
	private void waits(Context context) {
		dialog = new Dia(context, R.style.dialog, R.layout.wait);
		dialog.setCanceledOnTouchOutside(false);
		State = (TextView) dialog.getCustomView().findViewById(R.id.name);
		dialog.show();
	}

}
