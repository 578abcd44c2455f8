/*
 * Lets the user type a message and submit it together with the device ID through Posts.feed.
 * Tapping the send label starts the feed runnable on a new thread. The runnable turns the server
 * reply into a message code for handler, which shows the toast on the UI thread. Code 1 means
 * success, 2 means rejected and 20 means no reply.
 */
package me.mark.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

@SuppressLint("HandlerLeak")
public class About extends Activity {
	
	private EditText et;
	private TextView tv, back;
	private Posts posts;
	/**
	 * Copied from the EditText on the UI thread just before feed starts, so the worker thread
	 * reads a fixed value.
	 */
	private String text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		one();two();
	}

	private void one() {
		posts = new Posts();
		back = (TextView) findViewById(R.id.textView1);
		tv = (TextView) findViewById(R.id.textView3);
		et = (EditText) findViewById(R.id.editText1);
	}
	
	private void two() {
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		tv.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				text = et.getText().toString();
				// Blank input shows a toast and sends nothing.
				if(!text.equals("")) {
					// The network call runs off the main thread. Its result comes back only
					// through handler.
					new Thread(feed).start();
				}else {
					Toast.makeText(About.this, "什么都没有", Toast.LENGTH_SHORT).show();
				}
			}});
	}
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage can touch views and
	 * show toasts.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Toast.makeText(About.this, "提交成功", Toast.LENGTH_SHORT).show();
				// The input is cleared only on success, so a failed submission can be retried
				// without retyping.
				et.setText("");
				break;
			case 2:
				Toast.makeText(About.this, "提交失败", Toast.LENGTH_SHORT).show();
				break;
			case 20:
				Toast.makeText(About.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	Runnable feed =	new Runnable(){
		public void run(){
			TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String xml = posts.feed(imei, text);
			// A null or empty reply is treated as a connection problem (code 20), not as a
			// rejection.
			if(xml==null||xml.equals("")){
				handler.sendEmptyMessage(20);
			}else{
				// Success is detected only by this marker text appearing anywhere in the reply.
				if(xml.indexOf("添加完成")>=0){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		}
	};
	
}
