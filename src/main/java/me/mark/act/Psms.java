/*
 * Message list screen. On start, a worker fetches messages for this user, using the saved number
 * from phone.mk or else the device ID, and parses up to 30 records into the local "sms" table. It
 * then sends message 3, and the UI thread reads the table into the ListView. A collapsible header
 * slides between about 45 and 180 dp. Each slide is a 19-step thread that posts message 15 (up) or
 * 16 (down) to the handler, while isSlidUp, isSlidDown and the volatile sliding flag stop a second
 * slide from starting. The bottom icons open other screens and finish this one.
 */
package me.mark.act;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import me.mark.work.DFILE;
import me.mark.work.Http;
import me.mark.work.MySQ;
import me.mark.work.Posts;
import me.mark.work.SQ;
import me.mark.work.Tool;
import me.mark.work.TxtAdapte;

/*方便查看短信*/

public class Psms extends Activity {
	private ListView listview;
	private TxtAdapte adapte;
	/**
	 * The two flags are always flipped together; isSlidUp true means a tap on out will expand the
	 * header.
	 */
	private boolean isSlidUp = true, isSlidDown = false;
	private LinearLayout sms;
	private MySQ smsDb;
	private Http httpClient;
	private ImageView mine, done, out;
	private LayoutParams topsLP;
	private RelativeLayout tops, Top;
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> maps = new HashMap<String, Object>();

	private TextView back;
	private String text;
	private DFILE dataFile; // 本地文件对象
	private SQ markDb;
	private Posts posts;
	/**
	 * Stays 0 until the first add() creates the adapter; after that, add() only asks for a
	 * refresh.
	 */
	int listState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_sms2);
		one();
		two();
		new Thread(
				getData).start();
	}

	private void one() {
		posts = new Posts();
		httpClient = new Http();
		dataFile = new DFILE();
		mine = (ImageView) findViewById(R.id.ImageView02);
		done = (ImageView) findViewById(R.id.ImageView01);
		Top = (RelativeLayout) findViewById(R.id.Top);
		tops = (RelativeLayout) findViewById(R.id.top);
		out = (ImageView) findViewById(R.id.ImageView04);
		sms = (LinearLayout) findViewById(R.id.sms);
		back = (TextView) findViewById(R.id.textView1);
		listview = (ListView) findViewById(R.id.listView1);

		// Column names and types for the local sms table, all TEXT, filled by insert() in this
		// order.
		String[] name = { "spid", "sname", "gpid", "gname", "text", "types",
				"time" };
		String[] type = { "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
				"TEXT" };
		markDb = new SQ("marks", this);
		smsDb = new MySQ("sms", name, type, this);
		AQuery aq = new AQuery(Top);
		aq.id(R.id.imageView2).image(R.drawable.left_sms_red_500);
	}

	private void two() {
		out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSlidUp && !sliding) {
					isSlidUp = false;
					isSlidDown = true;
					slip();
				}
			}
		});

		Top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSlidDown && !sliding) {
					isSlidDown = false;
					isSlidUp = true;
					slip();
				}
			}
		});

		mine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Psms.this, Mine.class);
				startActivity(intent);
				// 翻页效果
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});
		done.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Psms.this, Done.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});

		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		sms.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://openbox.mobilem.360.cn/index/d/sid/2954358")));
				// The GET runs on its own thread so the click does not wait on the network.
				new Thread(down).start();
				Toast.makeText(Psms.this, "正在进入下载，请稍后..", Toast.LENGTH_SHORT).show();
			}
		});
		listview.setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView arg0, int firstv, int vcount,
					int allcount) {
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll while the header is expanded resets the list to the top,
				// refreshes it and collapses the header.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL && isSlidDown && !sliding) {
					listview.scrollTo(0, 0);
					handler.sendEmptyMessage(2);
					isSlidDown = false;
					isSlidUp = true;
					slip();
				}
			}
		});
	}

	// 加入列表
	private void add(String names, String texts, String times) {
		for (int i = 0; i < 1; i++) {
			// Each row map holds only the three keys the adapter binds; the time is passed through
			// Tool.setTime first.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("gname", names);
			map.put("text", texts);
			map.put("time", Tool.setTime(times));
			ListItem.add(map);
		}
		// The first call creates and attaches the adapter; later calls post message 2 so
		// notifyDataSetChanged runs after this read pass.
		if (listState == 0) {
			listState = 1;
			adapte = new TxtAdapte(
					Psms.this,
					ListItem,
					R.layout.list_psms,
					new String[] { "gname", "text", "time" },
					new int[] { R.id.textView1, R.id.textView4, R.id.textView6 });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		// The click listener is set again on every call; the last one set stays in use.
		listview.setOnItemClickListener(new ItemClickListener());
	}

	private void read() {
		// Rows come back ordered by id ascending, so the list follows the order in which deal()
		// inserted them.
		Cursor cursor = smsDb.mDH.query("sms", new String[] {
				"sname,text,time" }, null, null, null, null, "id asc", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String sname = cursor.getString(0);
				String text = cursor.getString(1);
				String time = cursor.getString(2);
				add(sname, text, time);
			}
		}
		cursor.close();
	}

	/**
	 * A click only stores the clicked row's map in maps.
	 */
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0,// The AdapterView where
				// the click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long rowid// The row id of the item that was clicked
		) {
			// 设定点击事件
			maps = ListItem.get(position);

		}
	}

	Runnable down = new Runnable() {
		public void run() {
			// The response is not used.
			httpClient.Get("http://app.example/ad/sms.php");
		}
	};
	Runnable getData = new Runnable() {
		public void run() {
			TelephonyManager im = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			String imei = im.getDeviceId();
			String phone = dataFile.load("phone.mk");
			// An empty phone.mk keeps the device ID as the query key.
			if(!phone.isEmpty()){
				imei = phone;
			}
			String xml = httpClient
					.Get("http://app.example/sms/get.php?gp=" + imei);

			// An empty reply still sends message 3, so the list shows whatever is already stored.
			if (xml == null || xml.equals("")) {
				handler.sendEmptyMessage(3);
			} else {
				// 解析短信
				deal(xml);
			}
		}
	};

	private void insert(String sp, String sn, String gp, String gn,
			String txt, String type, String tm) {
		ContentValues values = new ContentValues();
		values.put("spid", sp);
		values.put("sname", sn);
		values.put("gpid", gp);
		values.put("gname", gn);
		values.put("text", txt);
		values.put("types", type);
		values.put("time", tm);
		smsDb.insert(values);
	}

	/**
	 * Each record is a run of "key=value;<" pairs. Starting from nn, every value is cut from just
	 * after its key up to the next ";<", and nn then moves to the end of the tm value so the next
	 * pass finds the next record. For "sp=5;<st=1;<sn=A;<gp=9;<gn=B;<txt=hi;<tm=t;<" the result is
	 * sp "5", st "1", txt "hi", tm "t".
	 */
	private void deal(String xml) {

		int a, b, c, d, e, f, ab, bb, cb, db, eb, fb;
		int a2, bb2;
		int nn = 0;

		// At most 30 records are stored per fetch; any further records in the reply are ignored.
		for (int m = 0; m < 30; m++) {
			a = xml.indexOf("sp=", nn);
			// indexOf returns -1 when no "sp=" is left, and -1 is below any nn, so this ends the
			// scan.
			if (a < nn) {
				break;
			}
			ab = xml.indexOf(";<", a);
			String sp = xml.substring(a + 3, ab);
			a2 = xml.indexOf("st=", nn);
			bb2 = xml.indexOf(";<", a2);
			String st = xml.substring(a2 + 3, bb2);

			b = xml.indexOf("sn=", nn);
			bb = xml.indexOf(";<", b);
			String sn = xml.substring(b + 3, bb);
			c = xml.indexOf("gp=", nn);
			cb = xml.indexOf(";<", c);
			String gp = xml.substring(c + 3, cb);

			d = xml.indexOf("gn=", nn);
			db = xml.indexOf(";<", d);
			String gn = xml.substring(d + 3, db);

			e = xml.indexOf("txt=", nn);
			eb = xml.indexOf(";<", e);
			String txt = xml.substring(e + 4, eb);
			f = xml.indexOf("tm=", nn);
			fb = xml.indexOf(";<", f);
			String tm = xml.substring(f + 3, fb);
			nn = fb;

			String tp = "0";
			// A status of "1" replaces the sender name and stores type "1"; any other status is
			// stored as type "0".
			if (st.equals("1")) {
				sn = "好友提醒";
				tp = "1";
			}
			insert(sp, sn, gp, gn, txt, tp, tm);
		}
		// Sent after parsing so that read() runs on the UI thread and fills the list from the
		// table.
		handler.sendEmptyMessage(3);

	}

	// ====================handle====================
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				adapte.notifyDataSetChanged();
				break;
				
			case 3:
				read();
				break;
			case 15: // 向上
				// msg.obj is the step a (0 to 18), so ht = 180 - 10a: a=0 gives 180, a=13 gives
				// 50, a=18 gives 0. Below 50, tops keeps its last params while Top shrinks to ht,
				// and at 0 the flags are reset.
				float ht = 180 - (Float) msg.obj * 10;
				if (ht > 50) {
					topsLP = new LayoutParams(LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, ht));
				} else if (ht == 50) {
					topsLP = new LayoutParams(LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, 45));
				} else if (ht == 0) {
					isSlidUp = true;
					isSlidDown = false;
				}
				tops.setLayoutParams(topsLP);
				if (ht < 50) {
					Top.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, ht)));
				} else {
					Top.setLayoutParams(topsLP);
				}
				break;
			case 16: // 向下
				// ht2 = 10a: steps 0 to 4 (0 to 40) keep tops at 45 dp while Top grows to ht2,
				// steps 5 to 17 give 50 to 170, and step 18 reaches 180 and sets the flags.
				float ht2 = (Float) msg.obj * 10;

				if (ht2 < 45) {
					topsLP = new LayoutParams(LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, 45));
				} else if (ht2 >= 180) {
					isSlidUp = false;
					isSlidDown = true;
					topsLP = new LayoutParams(LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, 180));
				} else {
					topsLP = new LayoutParams(LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, ht2));
				}

				tops.setLayoutParams(topsLP);
				tops.setLayoutParams(topsLP);
				if (ht2 < 45) {
					Top.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							Tool.dip2px(Psms.this, ht2)));
				} else {
					Top.setLayoutParams(topsLP);
				}
				break;
			}
		}
	};

	// 捕捉返回事件按钮
	public boolean onKeyDown(int keycode, KeyEvent event) {
		switch (keycode) {
		// Back closes the screen directly instead of going through the default handling.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}

		return super.onKeyDown(keycode, event);
	}

	/**
	 * Keeps a running count in sum.mk: a stored "4" becomes 5, so the text is saved with flag 5 %
	 * 2 = 1 and "5" is written back. A missing or blank file counts from 0.
	 */
	private void save(String text2) {
		String txt = text2;

		String tt = dataFile.load("sum.mk");
		int SUM = 0;
		if (tt != null && !tt.equals("")) {
			SUM = Integer.parseInt(tt);
		}
		SUM = SUM + 1;
		markDb.insert(txt, SUM % 2, Tool.getTime());
		dataFile.write("sum.mk", SUM + "");

	}

	// Keeps taps and scrolls from starting a second slide before this one ends.
	private volatile boolean sliding = false;

	/**
	 * Posts 19 steps (a = 0 to 18) 50 ms apart, about 950 ms in total. The direction is read from
	 * isSlidUp at each step, and sliding is cleared only after the last message is posted.
	 */
	private void slip() {
		sliding = true;
		new Thread() { // 动画
			public void run() {
				for (float a = 0; a <= 18; a++) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					if (!isSlidUp) {
						msg.what = 16;
					} else {
						msg.what = 15;
					}
					msg.obj = a;
					handler.sendMessage(msg);
				}
				sliding = false;
			}
		}.start();

	}

	protected void onDestory() {
		this.setContentView(null);
		super.onDestroy();
	}
}
