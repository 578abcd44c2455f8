/*
 * Lists completed entries from the "marks" table, newest end time first, and labels each run of
 * same-day entries with its day number. A collapsible header at the top slides up or down: slip()
 * sends 19 step messages from a background thread, and handler resizes the two header layouts on
 * the UI thread. isDO blocks a new slide while one is running. isUP records whether the header is
 * collapsed, and it decides whether the navigation icons switch screens or just expand the header.
 */
package me.mark.act;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import me.mark.work.SQ;
import me.mark.work.Tool;
import me.mark.work.TxtAdapte;

public class Done extends Activity {

	private TextView back;
	private RelativeLayout Top, tops;
	private RelativeLayout.LayoutParams topsLP;
	private ImageView mine, done, out, sms;
	/**
	 * isUP is true while the header is collapsed. isDO is true from a tap until the slide
	 * finishes.
	 */
	private boolean isUP = false, isDO = false;
	private AQuery aq;

	private ListView listview;
	private TxtAdapte adapte;
	private SQ sq;
	/**
	 * Backing list shared with adapte. Rows are added here and the adapter is told to refresh.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> maps = new HashMap<String, Object>();
	/**
	 * 0 until the first add() creates the adapter, after which add() only posts a refresh.
	 */
	int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_dones);
		one();
		two();
		getMK();
	}

	private void one() {

		sq = new SQ("marks", this);

		back = (TextView) findViewById(R.id.textView1);
		listview = (ListView) findViewById(R.id.listView1);

		mine = (ImageView) findViewById(R.id.ImageView02);
		done = (ImageView) findViewById(R.id.ImageView01);
		sms = (ImageView) findViewById(R.id.imageView3);
		Top = (RelativeLayout) findViewById(R.id.Top);
		tops = (RelativeLayout) findViewById(R.id.top);
		out = (ImageView) findViewById(R.id.ImageView03);

		aq = new AQuery(Top);
		aq.id(R.id.imageView2).image(R.drawable.left_done_hui);
	}

	private void two() {
		out.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDO) {
					isDO = true;
					slip();
				}
			}
		});
		Top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDO) {
					isDO = true;
					slip();
				}
			}
		});
		mine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching screens is allowed only while the header is expanded. When it is
				// collapsed, the tap expands it instead.
				if (!isUP) {
					Intent intent = new Intent(Done.this, Mine.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				} else if (!isDO) {
					isDO = true;
					slip();
				}
			}
		});
		sms.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isUP) {
					Intent intent = new Intent(Done.this, Psms.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
					finish();
				} else if (!isDO) {
					isDO = true;
					slip();
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Joins the text parts, each followed by four spaces, into one row keyed to the four
	 * list_dones views. The outer loop runs exactly once.
	 */
	private void add(String day, String[] text, String stime, String edtime) {
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("day", day);
			String tt = "";
			for (int a = 0; a < text.length; a++) {
				tt += text[a] + "    ";
			}
			map.put("text", tt);
			map.put("stime", stime);
			map.put("edtime", edtime);
			ListItem.add(map);
		}
		if (state == 0) {
			state = 1;
			adapte = new TxtAdapte(this, ListItem, R.layout.list_dones,
					new String[] { "day", "text", "stime", "edtime" },
					new int[] { R.id.textView1, R.id.textView3, R.id.textView2,
							R.id.textView4 });
			listview.setAdapter(adapte);
		} else {
			// Later rows only trigger notifyDataSetChanged through handler code 2.
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}

	private void getMK() {
		// The single column string is passed through into the SELECT list, so indices 0 to 3 are
		// id, text, edtime, stime. Only rows whose done matches "1" are read.
		Cursor cursor = sq.mDH.query("marks", new String[] { "id,text,edtime,stime" }, "done like ?",
				new String[] { "1" }, null, null, "edtime desc", null);
		if (cursor != null) {

			String txt = "";
			String tmt = "";
			String st = "";
			String ed = "";
			int sum = 0;
			// Each row is emitted one step late so its day can be compared with the next, older
			// row. The label appears only where the day changes: days 5, 5, 4 give labels "", "5",
			// "4".
			while (cursor.moveToNext()) {
				String text = cursor.getString(1);
				String time = cursor.getString(2);
				String stime = cursor.getString(3);
				String edtime = Tool.setTimes(time);
				String tm = setTime(time);
				stime = Tool.setTime(stime);
				if (sum > 0) {
					if (tmt.equals(tm)) {
						// Shows the last five characters of the formatted end time after a bullet,
						// so ed must be at least five characters long.
						add("", new String[] { txt }, st, "● " + ed.substring(ed.length() - 5, ed.length()));
					} else {
						add(tmt, new String[] { txt }, st, "● " +ed.substring(ed.length() - 5, ed.length()));
					}
				}
				txt = text;
				tmt = tm;
				st = stime;
				ed = edtime;

				sum++;
			}
			// The last row held has no next row, so it is always emitted with its day label.
			if (sum > 0) {
				add(tmt, new String[] { txt }, st, "● " +ed.substring(ed.length() - 5, ed.length()));
			}
		}
		cursor.close();
	}

	/**
	 * Takes characters 6 and 7 of the raw end time, drops any dash and parses the result, so "09"
	 * becomes "9" and "7-" becomes "7".
	 */
	private String setTime(String edtime) {
		int dd = Integer.parseInt(edtime.substring(6, 8).replace("-", ""));
		return dd+"";
	}

	private void slip() {
		new Thread() {
			public void run() {
				// Nineteen steps, 0 to 18, about 50 ms apart. Code 15 collapses the header and 16
				// expands it, and the step number travels in obj.
				for (int a = 0; a <= 18; a++) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					if (isUP) {
						msg.what = 16;
					} else {
						msg.what = 15;
					}
					msg.obj = a;
					handler.sendMessage(msg);

				}
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 15:
				// Height falls from 180 to 0 dp in 10 dp steps. Above 50, tops follows it. At 50
				// tops is set to 45 dp and keeps those params for the following steps, while Top
				// shrinks from 40 down to 0.
				float ht = 180 - ((Integer) msg.obj * 10);
				if(ht>50){
					topsLP = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, ht));
				}else if(ht==50){
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, 45));
				}else if(ht==0){
					// Step 18 (height 0) marks the header collapsed and allows the next slide.
					isUP = true;
					isDO = false;
				}
				tops.setLayoutParams(topsLP);
				if(ht<50){
					Top.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, ht)));
				}
				break;
			case 16:
				// Height rises from 0 to 180 dp. Below 45, tops stays at 45 while Top grows, and
				// above that both share the same params.
				ht = ((Integer) msg.obj * 10);
				if (ht < 45) {
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, 45));
				} else if (ht >= 180) {
					// The last step (180) marks the header expanded and allows the next slide.
					isUP = false;
					isDO = false;
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, 180));
				} else {
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, ht));
				}
				tops.setLayoutParams(topsLP);
				if (ht < 45) {
					Top.setLayoutParams(new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, Tool.dip2px(Done.this, ht)));
				} else {
					Top.setLayoutParams(topsLP);
				}
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			}
		}
	};

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			// Keeps the tapped row's map in maps.
			maps = ListItem.get(position);
		}
	}

	public void onDestory() {
		this.setContentView(null);
		super.onDestroy();
	}

}
