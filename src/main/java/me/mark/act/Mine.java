/*
 * Shows a paged list of server entries with a sliding header panel and row images loaded in the
 * background. getData downloads one page of text records, deal parses it into the 10-slot arrays,
 * and handler message 1 turns them into ListItem rows through add, which builds the adapter on
 * first use. getims2 walks IMG, one URL per row index, takes each image from the IM cache or the
 * network, and hands it to addIM through message 3. The scroll listener drops images of rows
 * leaving the screen, reloads them from disk when they return, and requests the next page.
 */
package me.mark.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import me.mark.work.DFILE;
import me.mark.work.Http;
import me.mark.work.ImageLoader;
import me.mark.work.MineAdaptes;
import me.mark.work.Posts;
import me.mark.work.Tool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mine extends Activity {
	private ImageView mine, done, sms, out;
	private TextView back;
	public static TextView add;
	private TextView title;
	private ListView listview;
	private DFILE df;
	private Http http;
	private Posts posts;
	/**
	 * FistV is the first visible row from the previous scroll callback; comparing it with the new
	 * value gives the scroll direction.
	 */
	private int FistV;
	/**
	 * Set to psum*10-1 when a page of rows is added, for example 99 after a full page; onScroll
	 * compares it with the last visible row when scrolling up.
	 */
	private int LastV;
	/**
	 * isUP true means the header panel is closed and may be opened; isDO true means it is open and
	 * may be closed. Both are flipped together before each slide.
	 */
	private boolean isUP = true, isDO = false;
	private MineAdaptes adapte;
	private String phone;
	private RelativeLayout Top, tops;
	/**
	 * Fields of one page, at most 10 records, overwritten by each deal call; psum tells how many
	 * slots hold current data.
	 */
	private String[] names, texts, times, marks, imgs, ids, urls;
	/**
	 * Row data for the adapter; index i is global row i across all pages, and its "im" entry is
	 * the row image, or null or absent when not loaded.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private ImageLoader loader;
	/**
	 * IMG holds one image URL per row in row order, with "" for rows without an image, so an IMG
	 * index equals a ListItem index. IMS and imaps map each URL to its row index.
	 */
	private JSONArray IMG;
	private JSONObject IMS;
	private HashMap<String, Object> maps = new HashMap<String, Object>(), imaps = new HashMap<String, Object>();
	/**
	 * bmp hands a finished image from a loader thread to addIM, which clears it after use.
	 */
	private Bitmap bmp, Rbmp;
	/**
	 * Per-row flag for ReBack: 1 once that row's image was recycled, 0 otherwise; it covers 100
	 * rows.
	 */
	private int[] ReBK;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mine2);
		// one must run before two and before the threads start, because the listeners and
		// runnables use the views and helpers it creates.
		one();
		two();
		new Thread(getData).start();
		// getims2 idles until ST becomes positive, which add sets when it builds the adapter after
		// the first page arrives.
		new Thread(getims2).start();// 新建获取图片线程
	}

	private void one() {
		df = new DFILE();
		http = new Http();
		posts = new Posts();
		loader = new ImageLoader();
		mine = (ImageView) findViewById(R.id.ImageView02);
		done = (ImageView) findViewById(R.id.ImageView01);
		sms = (ImageView) findViewById(R.id.imageView3);
		Top = (RelativeLayout) findViewById(R.id.Top);
		tops = (RelativeLayout) findViewById(R.id.top);
		out = (ImageView) findViewById(R.id.ImageView03);
		add = (TextView) findViewById(R.id.textView3);
		back = (TextView) findViewById(R.id.textView1);
		title = (TextView) findViewById(R.id.textView2);
		listview = (ListView) findViewById(R.id.listView1);
		IMS = new JSONObject();
		IMG = new JSONArray();
		names = new String[10];
		texts = new String[10];
		times = new String[10];
		marks = new String[10];
		imgs = new String[10];
		ids = new String[10];
		urls = new String[10];
		ReBK = new int[100];
		add.setText("");
		// Screen width in pixels, shared through MyData and also written to width.mk.
		MyData.Width = getWidth();
		df.MKwj("IM");
		// A stored phone number, when non-empty, replaces the device id in getData's request.
		phone = df.load("phone.mk");
		int wd = getWidth();
		df.write("width.mk", "" + wd);
		AQuery aQuery = new AQuery(Top);
		aQuery.id(R.id.imageView2).image(R.drawable.left_qian_350);
	}

	private void two() {
		out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening needs the panel closed and no slide running; the flags flip before slip,
				// so its thread sends expand steps (message 16).
				if (isUP && !sliding) {
					isUP = false;
					isDO = true;
					slip();
				}
			}
		});
		Top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing mirrors opening: with isUP now true, slip sends collapse steps (message
				// 15).
				if (isDO && !sliding) {
					isDO = false;
					isUP = true;
					slip();
				}
			}
		});
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Mine.this, Done.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// finish closes this screen, so the new one replaces it instead of stacking on top
				// of it.
				finish();
			}
		});
		sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Mine.this, Psms.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int first, int vcount,
					int allcount) {
				// Scrolling down: rows FistV..FistV+4 get their images back from disk where they
				// are missing, and row FistV-5, now five rows above the top, loses its image.
				// Example: first visible 7 reloads rows 7 to 11 and clears row 2.
				if (first > FistV) {// 如果往下走，
					FistV = first;
					if (FistV >= 5) {
						for (int a = FistV; a < FistV + 5; a++) {
							if (!isPic(a)) {
								reAddIM(a);
							}
						}
						reMoveIM(FistV - 5);// 删除要删除的图
					}
					// A page is requested when the top row reaches index 4 within the last loaded
					// page, only after the previous parse finished (isOK) and only if that page
					// was full. Example: with page 1 and FistV 4, 4/10+1 = 1, so page 2 is
					// fetched; the next trigger is FistV 14.
					if (FistV % 10 == 4 && page == (FistV / 10 + 1)
							&& isOK&&psum==10) {
						// isOK stays false until deal's message 10, so further scrolling can't
						// fetch the same page twice.
						isOK = false;
						page++;
						new Thread(getData).start();
					}
				} else if (first < FistV) {// 如果往上走
					FistV = first;
					if (FistV > 4) {
						reAddIM(FistV - 5);
						for (int a = FistV; a < FistV + 5; a++) {
							if (!isPic(a)) {
								reAddIM(a);
							}
						}
					}
					// lastv is one past the last visible row; the row five below it is cleared
					// when it lies at least five rows before LastV.
					int lastv =first+vcount;
					if((LastV-lastv)>=5){
					reMoveIM(lastv + 5);
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int arg1) {
				// Touch scrolling while the panel is open returns the list to its top and
				// collapses the panel.
				if (arg1 == SCROLL_STATE_TOUCH_SCROLL && isDO && !sliding) {// 当滚动并且isdo为真时
					listview.scrollTo(0, 0);// 滚动回顶部
					handler.sendEmptyMessage(2);
					isDO = false;
					isUP = true;
					slip();
				}
				switch (arg1) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					int k = view.getLastVisiblePosition();
					int h = view.getCount();
				}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

		});
	}

	/**
	 * True once deal has parsed the latest page; it guards the next-page request in onScroll.
	 */
	private boolean isOK = false;

	/**
	 * Appends one row built from its arguments; "im" is set only for a non-null bmp, and getims2
	 * or reAddIM fill it later. Message 1 passes the mark as list, the image URL as url and the
	 * link as jp, which ItemClickListener opens.
	 */
	private void add(Bitmap bmp, String name, String list, String time,
			String text, String id, String url, String jp) {
		HashMap<String, Object> map;
		for (int i = 0; i < 1; i++) {
			map = new HashMap<String, Object>();

			if (bmp != null) {
				map.put("im", bmp);
			}
			map.put("name", name);
			map.put("list", list);
			map.put("time", Tool.setTime(time));
			map.put("text", text);
			map.put("id", id);
			map.put("url", url);
			map.put("jump", jp);
			ListItem.add(map);
		}

		// The first row creates the adapter and sets ST to 1, which also releases getims2; later
		// rows only trigger a refresh.
		if (ST == 0) {
			ST = 1;
			adapte = new MineAdaptes(this, ListItem, R.layout.list_mine,
					new String[] { "im", "name", "list", "time", "text" },
					new int[] { R.id.imageView2, R.id.textView1,
							R.id.textView3, R.id.textView6, R.id.textView4 });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		listview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Parses up to 10 records. Each field is the text after its key (name=, id=, text=, mark=,
	 * img=, time=, jump=) up to the next ";<", searched from mm, the start of the record; mm then
	 * moves past the time value to the next record.
	 */
	private void deal(String xml) {
		int mm = 0;
		for (int m = 0; m < 10; m++) {
			int a = xml.indexOf("name=", mm);
			// indexOf returns -1 when there is no further name=, which is below mm, so the loop
			// stops and psum becomes the count parsed (0 if none); with 10 records psum keeps its
			// old value.
			if (mm > a) {
				psum = m;
				break;
			}
			int ab = xml.indexOf(";<", a);
			names[m] = xml.substring(a + 5, ab);
			int h = xml.indexOf("id=", mm);
			int hb = xml.indexOf(";<", h);
			ids[m] = xml.substring(h + 3, hb);
			int e = xml.indexOf("text=", mm);
			int eb = xml.indexOf(";<", e);
			texts[m] = xml.substring(e + 5, eb);
			int b = xml.indexOf("mark=", mm);
			int bb = xml.indexOf(";<", b);
			marks[m] = xml.substring(b + 5, bb);
			int c = xml.indexOf("img=", mm);
			int cb = xml.indexOf(";<", c);
			imgs[m] = xml.substring(c + 4, cb);
			if (!xml.substring(c + 4, cb).isEmpty()) {
				try {
					// Row indices are global across pages: page 2, record 3 gives (2-1)*10+3 = 13.
					IMS.put(xml.substring(c + 4, cb), ((page - 1) * 10 + m));
					IMG.put(xml.substring(c + 4, cb));
					imaps.put(xml.substring(c + 4, cb), ((page - 1) * 10 + m));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					// An empty img still appends "" to IMG, so later URLs keep matching their row
					// indices.
					IMS.put("null", -1);
					IMG.put("");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			int i = xml.indexOf("time=", mm);
			int ib = xml.indexOf(";<", i);
			times[m] = xml.substring(i + 5, ib);
			int p = xml.indexOf("jump=", mm);
			int pb = xml.indexOf(";<", p);
			urls[m] = xml.substring(p + 5, pb);
			mm = ib + 1;
		}
		// Message 10 sets isOK; getData then sends message 1 to add the rows.
		handler.sendEmptyMessage(10);
	}

	/**
	 * Parses like deal, but without jump, IMG or imaps; it fills only IMS and leaves List at the
	 * last parsed row index.
	 */
	private void deals(String xml) {
		int mm = 0;
		for (int m = 0; m < 10; m++) {
			int a = xml.indexOf("name=", mm);
			if (mm > a) {
				psum = m;
				break;
			}
			int ab = xml.indexOf(";<", a);
			names[m] = xml.substring(a + 5, ab);
			int h = xml.indexOf("id=", mm);
			int hb = xml.indexOf(";<", h);
			ids[m] = xml.substring(h + 3, hb);
			int e = xml.indexOf("text=", mm);
			int eb = xml.indexOf(";<", e);
			texts[m] = xml.substring(e + 5, eb);
			int b = xml.indexOf("mark=", mm);
			int bb = xml.indexOf(";<", b);
			marks[m] = xml.substring(b + 5, bb);

			int c = xml.indexOf("img=", mm);
			int cb = xml.indexOf(";<", c);
			imgs[m] = xml.substring(c + 4, cb);
			if (!xml.substring(c + 4, cb).isEmpty()) {
				try {
					IMS.put(xml.substring(c + 4, cb), ((page - 1) * 10 + m));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				try {
					IMS.put("null", -1);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			int i = xml.indexOf("time=", mm);
			int ib = xml.indexOf(";<", i);
			times[m] = xml.substring(i + 5, ib);
			List = ((page - 1) * 10 + m);
			mm = ib + 1;
		}
		handler.sendEmptyMessage(10);
	}

	/**
	 * Puts the downloaded bmp into its row, then advances List and sets isST so the image thread
	 * moves to the next entry. getims2 sends it to the handler, so this runs on the UI thread.
	 * A row not added yet leaves List as it is, and the image thread fetches it again.
	 */
	private void addIM(String path) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		int k = (Integer) imaps.get(path);
		if (k < ListItem.size()) {
			map = ListItem.get(k);
			if (bmp != null) {
				map.remove("im");
				map.put("im", bmp);
				ListItem.remove(k);
				ListItem.add(k, map);
				bmp = null;
			}
			List++;
			isST = true;
			handler.sendEmptyMessage(2);
		} else {
			isST = true;
		}
	}

	/**
	 * Clears a row's image by setting "im" to null, so isPic reports it as missing; indices past
	 * the end of the list are ignored.
	 */
	private void reMoveIM(int dex) {
		if (dex < ListItem.size()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map = ListItem.get(dex);
			map.remove("im");
			map.put("im", null);
			// Removing and re-adding the same map at the same index keeps row order.
			ListItem.remove(dex);
			ListItem.add(dex, map);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Reloads a row's image from the local cache, keyed by the URL's file name between the last /
	 * and the last dot; for ".../p/a7.jpg" that key is "a7". "im" is removed first, so when no
	 * name can be cut out (the "" placeholder gives st 0 and ed -1) the row stays without an
	 * image.
	 */
	private void reAddIM(int dex) {
		if (dex < ListItem.size()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map = ListItem.get(dex);
			map.remove("im");
			try {
				String hp = IMG.getString(dex);
				int st = hp.lastIndexOf("/") + 1;
				int ed = hp.lastIndexOf(".");
				if (ed > st) {
					String na = hp.substring(st, ed);
					Bitmap bmp = df.loadBitmapWD(na,getWidth());
					map.put("im", bmp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ListItem.remove(dex);
			ListItem.add(dex, map);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Rows not yet in ListItem count as having a picture, so onScroll never tries to reload them;
	 * only an existing row with no "im" value returns false.
	 */
	private boolean isPic(int dex) {
		boolean isT = true;
		if (dex < ListItem.size()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map = ListItem.get(dex);
			if (map.get("im") == null) {
				isT = false;
			}
		}
		return isT;
	}

	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		Mine.super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	/**
	 * Created on the UI thread, so worker threads post here to change the list and views. 1 adds
	 * parsed rows, 2 refreshes the adapter, 3 stores a downloaded image, 10 marks parsing done, 15
	 * and 16 are collapse and expand steps, and 20 reports a failed request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				IMS.names();
				for (int a = 0; a < psum; a++) {
					add(null, names[a], marks[a], times[a], texts[a], ids[a],
							imgs[a], urls[a]);
				}
				LastV =psum*10-1;
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			case 3:
				addIM(msg.obj.toString());
				break;
			case 10:
				isOK = true;
				break;
			case 15:
				// Collapse step a gives u = 180-10a: heights 180, 170 down to 60dp, then 45dp at a
				// = 13; when u is below 50 the last params are kept. Each step moves Top up by
				// 10dp.
				float u = 180 - (Float) msg.obj * 10;
				if (u > 50) {
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(Mine.this,
									u));
				} else if (u == 50) {
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(Mine.this,
									45));
				} else if (u == 0) {
					isUP = true;
					isDO = false;
				}
				tops.setLayoutParams(topsLP);
				Top.setY(Top.getY() - Tool.dip2px(Mine.this, 10));
				break;
			case 16:
				// Expand step a gives ud = 10a: 45dp while ud < 45, then ud dp, reaching 180dp at
				// a = 18, where the open flags are set. Each step moves Top down by 10dp.
				float ud = (Float) msg.obj * 10;
				if (ud < 45) {
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(Mine.this,
									45));
				} else if (ud >= 180) {
					isUP = false;
					isDO = true;
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(Mine.this,
									180));
				} else {
					topsLP = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(Mine.this,
									ud));
				}
				tops.setLayoutParams(topsLP);
				Top.setY(Top.getY() + Tool.dip2px(Mine.this, 10));
				break;
			case 20:
				// getData sends this when the response is null or empty.
				Toast.makeText(Mine.this, "网络连接异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	/**
	 * Next page to request, starting at 1; onScroll raises it before starting getData again.
	 */
	private int page = 1;
	/**
	 * Number of records in the last response; a value below 10 stops further page requests.
	 */
	private int psum = 10;
	/**
	 * 0 until add builds the adapter; the image threads wait until it is positive.
	 */
	volatile int ST = 0;
	/**
	 * Opens the row's jump link with ACTION_VIEW; a row with an empty link does nothing.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long rowid) {
			maps = ListItem.get(position);
			String jump = (String) maps.get("jump");
			if (!jump.isEmpty()) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jump)));
			}
		}
	}

	private int mpage = 1;

	/**
	 * Requests the current page, identified by the stored phone or else the device id, parses it
	 * with deal, and then has the handler add the rows. A new thread runs it for each page.
	 */
	Runnable getData = new Runnable() {

		@Override
		public void run() {
			String hp;
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (!phone.isEmpty()) {
				imei = phone;
			}
			hp = "http://1.app.example/list/list.php?page=" + page
					+ "&phone=" + imei;
			String xml = http.Get(hp);
			if (xml == null || xml.equals("")) {
				handler.sendEmptyMessage(20);
			} else {
				deal(xml);
				handler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Index in IMG of the next image that getims2 fetches; the loader thread and addIM on the UI
	 * thread share it.
	 */
	private volatile int List = 0;

	// 获取当前某一页的所有图片
	Runnable getims2 = new Runnable() {

		@Override
		public void run() {
			// Waits until the adapter exists, then fetches images in IMG order one at a time. isST
			// is the handshake: it is cleared before each fetch and set again by addIM or after a
			// failed load. It ends when the screen finishes.
			while (!isFinishing()) {
				if (ST > 0) {
					while (isST && List < IMG.length()) {
						isST = false;
						try {
							String hp = IMG.getString(List);
							int st = hp.lastIndexOf("/") + 1;
							int ed = hp.lastIndexOf(".");
							if (ed > st) {
								String na = hp.substring(st, ed);
								// A cached copy in IM/ is used first; a downloaded image is saved
								// there so reAddIM can reload it later.
								boolean isex = df.exist("IM/" + na + ".jpg");
								if (isex) {
									bitmap = df.loadBitmap(na);
								} else {
									bitmap = loader
											.loadImageFromUrlAsBitmap(IMG
													.getString(List));
									if (bitmap != null) {
										df.saveBitmap(bitmap, na);
									}
								}
							}
							// With no image, as for a "" placeholder or a failed download, the row
							// is skipped here, because addIM will not run to advance List.
							if (bitmap != null) {
								bmp = bitmap;
								bitmap = null;
								Message msg = new Message();
								msg.what = 3;
								msg.obj = IMG.getString(List);
								// The URL travels as message 3; addIM finds its row through imaps.
								handler.sendMessage(msg);
							} else {
								List++;
								isST = true;
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}
				}
			}
		}
	};
	/**
	 * Handshake flag between a loader thread and addIM; true means the next image may be fetched.
	 */
	private volatile boolean isST = true;
	/**
	 * Loads the image named first in IMS and calls handleMessage directly, so addIM runs on this
	 * thread, not the UI thread.
	 */
	Runnable getims = new Runnable() {

		@Override
		public void run() {
			while (true) {
				if (ST > 0) {
					while (IMS.length() > 0 && isST) {
						isST = false;
						try {
							JSONArray ID = IMS.names();
							bitmap = loader.loadImageFromUrlAsBitmap(ID
									.getString(0));
							if (bitmap != null) {
								bmp = bitmap;
								bitmap = null;
								Message msg = new Message();
								msg.what = 3;
								msg.obj = IMS.get(ID.getString(0));
								handler.handleMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Loads each non-null URL in the current page's imgs in order, passes it to handleMessage
	 * directly, then increments mpage.
	 */
	Runnable getim = new Runnable() {

		@Override
		public void run() {
			String[] imgurl = imgs;
			for (int a = 0; a < imgurl.length; a++) {
				if (a < imgurl.length && imgurl[a] != null) {
					bitmap = loader.loadImageFromUrlAsBitmap(imgurl[a]);
					if (bitmap != null) {
						bmp = bitmap;
						bitmap = null;
						Message msg = new Message();
						msg.what = 3;
						msg.obj = imgurl[a];
						handler.handleMessage(msg);
					}
				}
			}
			mpage++;

		}
	};
	/**
	 * Scratch slot that the loader threads fill before moving the image into bmp.
	 */
	private Bitmap bitmap = null;
	/**
	 * Last header size applied; collapse steps with u below 50 reuse it.
	 */
	private RelativeLayout.LayoutParams topsLP;

	/**
	 * Starts a thread that sends message 40 every 500 ms with no exit condition; an interrupt only
	 * cuts one sleep short.
	 */
	private void check() {
		new Thread() {
			public void run() {
				while (true) {
					try {
						handler.sendEmptyMessage(40);
						sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	// Keeps taps and scrolls from starting a second slide before this one ends.
	private volatile boolean sliding = false;

	/**
	 * Animates the header on a new thread in 19 steps, a = 0 to 18, 50 ms apart; each step's
	 * direction comes from isUP at that moment, and the handler resizes tops and moves Top.
	 * sliding stays true until the last step is posted.
	 */
	private void slip() {
		sliding = true;
		new Thread() {
			public void run() {
				for (float a = 0; a <= 18; a++) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					if (!isUP) {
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

	/**
	 * Recycles the images of rows above the first visible one and marks them in ReBK, then reloads
	 * any marked visible row from IM/<id>.jpg and refreshes the adapter.
	 */
	private void ReBack() {
		int fist = listview.getFirstVisiblePosition();
		int last = listview.getLastVisiblePosition();
		for (int a = 0; a < fist; a++) {
			if (ReBK[a] == 0) {
				maps = ListItem.get(a);
				((Bitmap) maps.get("im")).recycle();
				ReBK[a] = 1;
			}
		}
		for (int m = fist; m <= last; m++) {
			if (ReBK[m] == 1) {
				maps = ListItem.get(m);
				maps.remove("im");
				maps.put("im", df.loadBitmap("IM/" + ids[m] + ".jpg"));
				handler.sendEmptyMessage(2);
			}
		}
	}
}
