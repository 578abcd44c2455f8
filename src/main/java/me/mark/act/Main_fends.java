package me.mark.act;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import me.mark.work.DFILE;
import me.mark.work.Dia;
import me.mark.work.Posts;
import me.mark.work.TxtAdapte;

public class Main_fends extends Activity {

	ListView listview;
	private int listState = 0;
	HashMap<String, Object> maps = new HashMap<String, Object>();

	ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();

	private static final String[] PHONES_PROJECTION = new String[] {

			Phone.DISPLAY_NAME, Phone.NUMBER };

	private EditText search;
	private Posts posts;
	private Dia dialog;
	private TextView State, back;
	private DFILE df;
	private String Sname, Sphone;
	private String Text, clock;
	private TxtAdapte adapte;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.main_fends);
		one();
		two();
		getPers(Last);
		getSIM(Last);
	}

	private void one() {
		search = (EditText) findViewById(R.id.editText1);
		back = (TextView) findViewById(R.id.state);

		listview = (ListView) findViewById(R.id.listView1);
		posts = new Posts();
		df = new DFILE();

		Intent intent = getIntent();
		Text = intent.getStringExtra("text");
		clock = intent.getStringExtra("clock");
		Sphone = df.load("phone.mk");
		Sname = df.load("name.mk");
	}

	private void two() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search.addTextChangedListener(textWatcher);
	}

	private String Last = "";

	private TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			System.out
					.println("-1-onTextChanged-->" + search.getText().toString()
							+ "<--");
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			System.out.println("-2-beforeTextChanged-->"
					+ search.getText().toString() + "<--");
		}

		public void afterTextChanged(Editable s) {
			String tt = search.getText().toString();
			Last = tt;
			getPers(tt);
			getSIM(tt);
		}
	};

	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where the
													// click happened
				View arg1,// The view within the AdapterView that was clicked
				int arg2,// The position of the view in the adapter
				long arg3// The row id of the item that was clicked
		) {
			maps = lstImageItem.get(arg2);
			Gphone = maps.get("number") + "";
			Gphone = getPhone(Gphone);
			waits(Main_fends.this);
			new Thread(sends).start();

		}

	}

	private String Gphone;

	private void add(String na, String nu) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", na);
			map.put("number", nu);
			lstImageItem.add(map);
		}
		if (listState == 0) {
			listState = 1;
			adapte = new TxtAdapte(
					this,
					lstImageItem,// 数据来源
					R.layout.bumblist,// bumblist的XML实现

					// 动态数组与ImageItem对应的子项
					new String[] { "name", "number" },

					// 两个TextView ID
					new int[] { R.id.textView1, R.id.textView2 });
			// 添加并且显示
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 40:
				State.setText("发送失败");
				break;
			case 6:
				State.setText("发送成功");
				dialog.setCanceledOnTouchOutside(true);
				break;
			case 5:
				listState = 0;
				lstImageItem.clear();
				getPers();
				break;
			case 2:
				if (adapte != null) {
					adapte.notifyDataSetChanged();
				}
				if (lstImageItem.size() == 0) {
					add(Last, Last);

				}
				break;
			}
		}
	};

	Runnable sends = new Runnable() {
		@Override
		public void run() {
			String xml = posts.sendClock("1", Sphone, Gphone, Sname, Text,
					clock);
			if (xml != null) {
				handler.sendEmptyMessage(6);
			} else
				handler.sendEmptyMessage(40);

		}
	};

	private void getPers() {
		ContentResolver resolver = getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);

				if (TextUtils.isEmpty(phoneNumber))
					continue;

				String contactName = phoneCursor.getString(0);

				add(contactName, phoneNumber);

			}

			phoneCursor.close();
		}
	}

	private void getSIM(String key) {
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://icc/adn");

		Cursor phoneCursor = resolver.query(uri, PHONES_PROJECTION, null, null,
				null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);

				if (TextUtils.isEmpty(phoneNumber))
					continue;

				phoneNumber = getPhone(phoneNumber);

				if (TextUtils.isEmpty(phoneNumber))
					continue;

				String contactName = phoneCursor.getString(0);

				if (!key.equals("")) {
					if (contactName.indexOf(key) >= 0
							|| phoneNumber.indexOf(key) >= 0) {
						add(contactName, phoneNumber);
					}
				} else
					add(contactName, phoneNumber);

			}

			phoneCursor.close();
		}
	}

	private void getPers(String key) {
		lstImageItem.clear();
		handler.sendEmptyMessage(2);
		ContentResolver resolver = getContentResolver();
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);

				if (TextUtils.isEmpty(phoneNumber))
					continue;

				phoneNumber = getPhone(phoneNumber);
				String contactName = phoneCursor.getString(0);

				if (!key.equals("")) {
					if (contactName.indexOf(key) >= 0
							|| phoneNumber.indexOf(key) >= 0) {
						add(contactName, phoneNumber);
					}
				} else
					add(contactName, phoneNumber);
			}

			phoneCursor.close();
		}
	}

	private void waits(Context context) {
		dialog = new Dia(context, R.style.dialog, R.layout.send);
		dialog.setCanceledOnTouchOutside(false);
		State = (TextView) dialog.getCustomView().findViewById(
				R.id.textView1);
		dialog.show();
	}

	private String getPhone(String ph) {
		return ph.replace("+86", "").replace("+", "").replace(" ", "");

	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return super.onKeyDown(keycode, event);
	}
}
