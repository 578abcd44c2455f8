/*
 * Composes a note and optionally attaches a reminder time picked on a clock panel, then either
 * stores it locally or hands it on for sending. The panel lives in colckv, inflated once by
 * intiCK, and the two tabs swap it in and out of editv against the edit box and send button. Year,
 * month and day spinners cascade, while scrolling the hour list and the minute list sets hour and
 * min and turns the reminder switch on. The save and send handlers read the shared year, mon, day,
 * hour, min and SwState fields to build the reminder string, which is empty while the switch is
 * off.
 */
package me.mark.act;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import me.mark.work.DFILE;
import me.mark.work.SQ;
import me.mark.work.Tool;
import me.mark.work.TxtAdapte;

public class Edit extends Activity {
	private ListView Bg, Sm;
	private TextView save, send, edtxt, clock, Timer, Swstate;
	private Spinner sp1, sp2, sp3;
	private ImageView Switch;
	private EditText edit;
	private View colckv;
	private LinearLayout editv;
	private String[] Year, Month, Days;
	private DFILE df;
	private SQ sqmk;
	private ArrayList<HashMap<String, Object>> BgItem = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> SmItem = new ArrayList<HashMap<String, Object>>();
	private HashMap<String, Object> Bgmap = new HashMap<String, Object>();
	private HashMap<String, Object> Smmap = new HashMap<String, Object>();
	private TxtAdapte Bgadapte, Smadapte;
	/**
	 * BST and SST are 0 until addBg and addSm first build and attach their list's adapter; today
	 * and tohour are captured once in one().
	 */
	private int HourMax, BST = 0, SST = 0, today;
	/**
	 * Highest 24-row hour page and 60-row minute page reached so far; crossing a new minute page
	 * appends another 60 minute rows.
	 */
	private int FistV = 0, SFistv = 0, tohour;
	private String year, mon, day, hour = "00", min = "00";
	private boolean SwState = false;
	private ArrayAdapter<String> sadapter2, sadapter3;
	/**
	 * Created on the UI thread, so posts from addBg, addSm and reomveHR refresh the adapters
	 * there: 2 refreshes the hour list, 12 the minute list, and 1 does nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 2:
				Bgadapte.notifyDataSetChanged();
				break;
			case 12:
				Smadapte.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before one() looks up its views; two() only registers listeners,
		// and the clock tab relies on colckv, which intiCK sets before any click can arrive.
		setContentView(R.layout.edition);
		one();
		two();
		intiCK();
	}

	private void one() {
		df = new DFILE();
		sqmk = new SQ("marks", Edit.this);
		save = (TextView) findViewById(R.id.textView3);
		send = (TextView) findViewById(R.id.textView2);
		edtxt = (TextView) findViewById(R.id.textView4);
		clock = (TextView) findViewById(R.id.textView5);
		edit = (EditText) findViewById(R.id.editText2);
		editv = (LinearLayout) this.findViewById(R.id.edit_view);
		// today lets addBGDT tell whether the chosen day is the current one; tohour is the offset
		// the hour list's scroll position is added to.
		today = getDay();
		tohour = getHour();
	}

	private void two() {
		clock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opening the clock panel highlights the other tab and replaces the edit box and
				// send button with colckv.
				edtxt.setBackgroundColor(Color.rgb(100, 179, 217));
				edtxt.setTextColor(Color.WHITE);
				clock.setBackgroundColor(Color.rgb(238, 238, 238));
				clock.setTextColor(Color.rgb(153, 153, 153));
				clock.setTextColor(Color.rgb(102, 102, 102));
				addCK();
			}
		});
		edtxt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clock.setBackgroundColor(Color.rgb(134, 196, 225));
				clock.setTextColor(Color.WHITE);
				edtxt.setBackgroundColor(Color.rgb(238, 238, 238));
				edtxt.setTextColor(Color.rgb(153, 153, 153));
				edtxt.setTextColor(Color.rgb(102, 102, 102));
				// addCK removed these two views from editv, so they are re-added in their original
				// order to restore the editor.
				editv.removeAllViews();
				editv.addView(edit);
				editv.addView(send);
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty stored phone number counts as not logged in, so Login opens on top and
				// this screen stays.
				String ph = df.load("phone.mk");
				if (ph.isEmpty()) {
					Intent intent = new Intent(Edit.this, Login.class);
					startActivity(intent);
				} else {
					String tt = edit.getText().toString();
					if (tt.isEmpty())
						Toast.makeText(Edit.this, "请先填写内容", Toast.LENGTH_SHORT).show();
					else {
						String tm = "";
						// With the switch on the reminder reads year-mon-day hour:min from the
						// fields, e.g. 09 and 30 end it with " 09:30"; otherwise an empty clock
						// extra is sent.
						if (SwState)
							tm = year + "-" + mon + "-" + day + " " + hour
									+ ":" + min;
						Intent intent = new Intent(Edit.this, Main_fends.class);
						intent.putExtra("text", edit.getText().toString());
						intent.putExtra("clock", tm);
						startActivity(intent);
						finish();
					}
				}
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String ts = edit.getText().toString();
				if (ts.isEmpty())
					Toast.makeText(Edit.this, "请先填写内容", Toast.LENGTH_SHORT).show();
				else {
					String txt = edit.getText().toString();
					String tt = df.load("sum.mk");
					// The note counter lives in sum.mk and counts as 0 when missing or empty; it
					// is bumped before the insert, so SUM % 2 alternates 1, 0, 1 for successive
					// notes, and the new count is written back afterwards.
					int SUM = 0;
					if (tt != null && !tt.equals(""))
						SUM = Integer.parseInt(tt);
					String tm = "";
					if (SwState)
						tm = year + "-" + mon + "-" + day + " " + hour + ":"
								+ min;
					SUM++;
					sqmk.inserts(txt, SUM % 2, Tool.getTime(), tm);
					df.write("sum.mk", SUM + "");
					Intent intent = new Intent(
							"me.mark.act.MyService");
					startService(intent.setPackage(getPackageName()));
					finish();
				}
			}
		});
	}

	private void addCK() {
		editv.removeAllViews();
		editv.addView(colckv);
	}

	/**
	 * The spinners start on the first year, month and day; Tool.getMons and Tool.getDays supply
	 * the month and day lists for a year and a year-month.
	 */
	private void intiCK() {
		Year = getYears();
		Month = Tool.getMons(Integer.parseInt(Year[0]));
		Days = Tool.getDays(Integer.parseInt((Year[0])),
				Integer.parseInt(Month[0]));
		year = Year[0];
		mon = Month[0];
		day = Days[0];
		// Inflated without a parent, so the panel stays detached until addCK adds it to editv.
		colckv = RelativeLayout.inflate(this, R.layout.edition_clock, null);
		Timer = (TextView) colckv.findViewById(R.id.TextView04);
		Switch = (ImageView) colckv.findViewById(R.id.imageView1);
		Swstate = (TextView) colckv.findViewById(R.id.textView7);
		sp1 = (Spinner) colckv.findViewById(R.id.spinner1);
		sp2 = (Spinner) colckv.findViewById(R.id.spinner2);
		sp3 = (Spinner) colckv.findViewById(R.id.spinner3);
		ArrayAdapter<String> sadapter = new ArrayAdapter<String>(this,
				R.drawable.spinners, Year);
		sadapter.setDropDownViewResource(R.drawable.spinner);
		sp1.setAdapter(sadapter);
		sadapter2 = new ArrayAdapter<String>(this, R.drawable.spinners, Month);
		sadapter2.setDropDownViewResource(R.drawable.spinner);
		sp2.setAdapter(sadapter2);
		sadapter3 = new ArrayAdapter<String>(this, R.drawable.spinners, Days);
		sadapter3.setDropDownViewResource(R.drawable.spinner);
		sp3.setAdapter(sadapter3);
		Switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Switch();
			}
		});
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int pos, long id) {
				// A new year resets mon to the first month, then rebuilds both the month and day
				// adapters so the lists match that year.
				year = Year[pos];
				Month = Tool.getMons(Integer.parseInt(year));
				mon = Month[0];
				sadapter2 = new ArrayAdapter<String>(Edit.this,
						R.drawable.spinners, Month);
				sadapter2.setDropDownViewResource(R.drawable.spinner);
				sp2.setAdapter(sadapter2);
				Days = Tool.getDays(Integer.parseInt(year),
						Integer.parseInt(mon));
				sadapter3 = new ArrayAdapter<String>(Edit.this,
						R.drawable.spinners, Days);
				sadapter3.setDropDownViewResource(R.drawable.spinner);
				sp3.setAdapter(sadapter3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int pos, long id) {
				// A new month only rebuilds the day list; the year is kept.
				mon = Month[pos];
				Days = Tool.getDays(Integer.parseInt(year),
						Integer.parseInt(mon));
				sadapter3 = new ArrayAdapter<String>(Edit.this,
						R.drawable.spinners, Days);
				sadapter3.setDropDownViewResource(R.drawable.spinner);
				sp3.setAdapter(sadapter3);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		sp3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int pos, long id) {
				day = Days[pos];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		Bg = (ListView) colckv.findViewById(R.id.listView1);
		Sm = (ListView) colckv.findViewById(R.id.listView2);
		// The hour rows depend on whether the first selectable day is today; the minute list
		// starts with 60 rows.
		addBGDT(Integer.parseInt(day));
		addSMDT();
		Bg.setSmoothScrollbarEnabled(true);
		Sm.setSmoothScrollbarEnabled(true);
		Bg.smoothScrollToPosition(1);
		Sm.smoothScrollToPosition(30);
		Bg.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView listView, int firstVisible,
					int visibleCount, int totalCount) {
				// Rows are grouped in 24s; FistV only ever grows.
				int pg = firstVisible / 24 + 1;
				if (pg > FistV) {
					FistV = pg;
				}
				if (firstVisible <= FistV) {
				}
				// The hour comes from the row index plus tohour rather than from the row's text,
				// e.g. tohour 14 and first visible row 3 give "17".
				hour = (tohour + firstVisible) + "";
				setTime();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll start or stop turns the reminder on if it was off, so scrolling a
				// list counts as choosing a time.
				if (SwState == false)
					Switch();
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 没有滚动或者

					int position = view.getFirstVisiblePosition();
					// When scrolling stops, the hour is taken again from the settled first visible
					// row.
					hour = (position + tohour) + "";
					setTime();
					int position2 = view.getLastVisiblePosition();
					int count = view.getCount();
					break;
				}
			}
		});
		Sm.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView listView, int firstVisible,
					int visibleCount, int totalCount) {

				// The first callback with row 0 gives page 1 > 0 and appends 60 rows, making 120;
				// reaching row 60 gives page 2 and appends another 60, so the list grows as it is
				// scrolled.
				int pg = firstVisible / 60 + 1;
				if (pg > SFistv) {
					SFistv = pg;
					addSMDT();
				}
				if (firstVisible <= SFistv) {
				}
				// Row n gives minute (n + 1) % 60, e.g. row 0 gives "1" and row 59 gives "0",
				// which setTime pads to "00".
				min = ((firstVisible + 1) % 60) + "";
				setTime();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (SwState == false)
					Switch();
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 没有滚动或者

					int position = view.getFirstVisiblePosition();
					min = (((position + 1) % 60) + "");
					setTime();
					int position2 = view.getLastVisiblePosition();
					int count = view.getCount();
					break;
				}
			}
		});
	}

	/**
	 * On another day the hour rows are 0 to 23; on today they run from one below the current hour
	 * to 23 and then "0", e.g. hour 14 gives 13 to 23 and 0, twelve rows.
	 */
	private void addBGDT(int dayOfMonth) {
		if (dayOfMonth != today) {
			for (int a = 0; a < 24; a++) {
				if (a < 10)
					addBg("" + a);
				else
					addBg("" + a);
			}
		} else {
			int hr = getHour();
			for (int a = hr - 1; a < 24; a++) {
				if (a < 10)
					addBg("" + a);
				else
					addBg("" + a);
			}
			addBg("0");
		}
	}

	private void addSMDT() {
		for (int a = 0; a < 60; a++) {
			if (a < 10)
				addSm("" + a);
			else
				addSm("" + a);
		}
	}

	/**
	 * Appends one row keyed "hour"; the first call creates and attaches the adapter, and later
	 * calls ask the handler to refresh it.
	 */
	private void addBg(String hour) {
		int i;
		for (i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("hour", hour);
			BgItem.add(map);
		}
		if (BST == 0) {
			BST = 1;
			Bgadapte = new TxtAdapte(this, BgItem, R.layout.list_hour,
					new String[] { "hour" }, new int[] { R.id.textView1 });
			Bg.setAdapter(Bgadapte);
		} else
			handler.sendEmptyMessage(2);
		// The click listener is set again on every call; each call replaces the previous one.
		Bg.setOnItemClickListener(new BGListener());
	}

	/**
	 * Same scheme as addBg for the minute list, with SST as the first-call flag and message 12 for
	 * refreshes.
	 */
	private void addSm(String hour) {
		int i;
		for (i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("hour", hour);
			SmItem.add(map);
		}
		if (SST == 0) {
			SST = 1;
			Smadapte = new TxtAdapte(this, SmItem, R.layout.list_hour,
					new String[] { "hour" }, new int[] { R.id.textView1 });
			Sm.setAdapter(Smadapte);
		} else
			handler.sendEmptyMessage(12);
		Sm.setOnItemClickListener(new SmListener());
	}

	private void reomveHR(int index) {
		// Indexes past the end are ignored, so only a real removal triggers a refresh.
		if (index < BgItem.size()) {
			BgItem.remove(index);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Ten consecutive years from Tool.getYear(): a start year Y gives Y to Y+9.
	 */
	private String[] getYears() {
		String[] tt = new String[10];
		int yr = Tool.getYear();
		for (int a = 0; a < 10; a++) {
			tt[a] = (yr + a) + "";
		}
		return tt;
	}

	class SmListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
		}
	}

	class BGListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
			// Keeps the clicked hour row's map in Bgmap.
			Bgmap = BgItem.get(pos);
		}
	}

	/**
	 * Pads single-digit values and writes them back to the fields, e.g. "7" becomes "07", so save
	 * and send use the padded text.
	 */
	private void setTime() {
		if (hour.length() == 1)
			hour = "0" + hour;
		if (min.length() == 1)
			min = "0" + min;
		Timer.setText(hour + ":" + min);
	}

	/**
	 * Flips SwState and updates the icon and label to match; save and send attach a reminder only
	 * while it is true.
	 */
	private void Switch() {
		if (SwState) {
			SwState = false;
			Switch.setImageResource(R.drawable.switch_close_150);
			Swstate.setText("已关闭");
		} else {
			SwState = true;
			Switch.setImageResource(R.drawable.switch_open_150);
			Swstate.setText("已开启");
		}
	}

	/**
	 * Returns the day of the month after Tool.setToNow8 fills the time.
	 */
	private int getDay() {
		Time time = new Time("GMT+8");
		Tool.setToNow8(time);
		return time.monthDay;
	}

	private int getHour() {
		Time time = new Time("GMT+8");
		time.setToNow();
		// Adds 8 hours and wraps past midnight, e.g. 20 becomes 28 and then 4.
		int hour = time.hour + 8;
		if (hour >= 24) {
			hour -= 24;
		}
		return hour;
	}

}
