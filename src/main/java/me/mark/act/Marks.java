/*
 * Runs the app's main screen: a list of three tab icons, where each pick recolors the header and
 * shows two summary lines plus a freshly built chart view for that tab. The counts come from the
 * server or from local SQLite tables. one() must build the views and helpers before two() wires
 * listeners and Top(2) selects the third tab, since each step uses fields the earlier one set.
 * Background threads fetch server counts and pass results to the UI thread through the Handler by
 * message code. A slide-out side menu holds avatar pick-crop-round-save, login and logout, and
 * links to other screens, and a registered broadcast receiver opens the edit screen.
 */
package me.mark.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import me.mark.work.Actions;
import me.mark.work.DFILE;
import me.mark.work.Http;
import me.mark.work.MySQ;
import me.mark.work.ProgressCir;
import me.mark.work.SQ;
import me.mark.work.Tool;
import me.mark.work.TopAdapte;

public class Marks extends Activity {
	private int leftX;
	private View view;
	/**
	 * Back presses since the last reset: 1 shows the toast, 2 finishes, and noback() sets it back
	 * to 0 after five seconds.
	 */
	private int BackS = 0;
	private RelativeLayout Left;
	private TextView LeftTV;
	private RelativeLayout Right;
	private TextView RightTV;
	/**
	 * Drawable ids for the selected tab, indexed by tab position 0 to 2 like iconh and icontm.
	 */
	private int[] icon;
	/**
	 * Grey icons used only to fill the list the first time, in one().
	 */
	private int[] iconh;
	/**
	 * Icons for the tabs that are not selected, used by setIM.
	 */
	private int[] icontm;
	private int[] icons;
	/**
	 * Two counts shown on tab 0: index 1 beside the daily-marks text and index 0 beside the marked
	 * text. It starts as {1, 10} until getmks overwrites it.
	 */
	private int[] MKsum;
	/**
	 * Rows behind the tab list, each mapping "im" to a drawable id. The adapter holds this same
	 * list, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<HashMap<String, Object>> ListItem = new ArrayList<HashMap<String, Object>>();
	private ListView listview;
	private HashMap<String, Object> maps = new HashMap<String, Object>();
	private ImageView avatarView;
	private ImageView BigIcon;
	private TopAdapte adapte;
	/**
	 * 0 until add() has created the adapter, then 1 for good.
	 */
	private int listState = 0;
	private boolean isMarking = false;
	private RelativeLayout tipView;
	private LinearLayout Mine;
	private LinearLayout Done;
	private LinearLayout Sms;
	private TextView Nsum;
	private Http httpClient;
	private DFILE dataFile;
	private RelativeLayout Menu;
	private RelativeLayout Top;
	private ImageView MenuB;
	private View menuv;
	private LinearLayout MenuCd;
	private Actions action;
	private AQuery aq;
	private TextView login;
	private String phone;
	ProgressCir progressCircle;
	IntentFilter intentFilter;
	private AQuery aq_icon;
	private int Mwidth;
	/**
	 * Side menu width: two thirds of the screen, e.g. 1080 px wide gives 720.
	 */
	private int MLwidth;
	private MySQ smsDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = RelativeLayout.inflate(this, R.layout.main3, null);
		setContentView(view);
		// Order matters: two() reads dataFile and menuv from one(), and Top(2) needs login from
		// two() and aq_icon from one().
		one();
		two();
		Top(2);
		// Network fetches run off the UI thread. getmks only writes MKsum, so its numbers show the
		// next time tab 0 is drawn.
		new Thread(getSUM).start();
		new Thread(getmks).start();
		// SetTm runs in both branches; the tip view is hidden only once "set.mk" exists, which the
		// skip button writes.
		if (!dataFile.exist("set.mk")) {
			SetTm();
		} else {
			tipView.setVisibility(View.INVISIBLE);
			SetTm();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered on the first resume only; onDestroy unregisters it.
		if (intentFilter == null) {
			intentFilter = new IntentFilter();
			intentFilter.addAction("FILE_DOWNLOADED_ACTION");
			registerReceiver(intentReceiver, intentFilter);
		}
		// Reloaded on each resume so a login finished in another screen changes the menu label
		// here.
		phone = dataFile.load("phone.mk");
		if (!phone.isEmpty()) {
			login.setText("备忘标签");
		}
		// Refreshes the new-message count every time the screen comes back.
		new Thread(getSUM).start();
	}

	private void one() {
		MyApplication mp = (MyApplication) getApplication();
		mp.setAt(this);
		// Screen width is saved both on the application object and in the "data" preferences under
		// "width".
		mp.setWidth(getWidth());
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor sharedata = sp.edit();
		sharedata.putInt("width", getWidth());
		sharedata.commit();
		MKsum = new int[] { 1, 10 };
		LeftTV = (TextView) this.findViewById(R.id.textView2);
		RightTV = (TextView) this.findViewById(R.id.textView8);
		Right = (RelativeLayout) this.findViewById(R.id.right);
		Left = (RelativeLayout) this.findViewById(R.id.left);
		BigIcon = (ImageView) this.findViewById(R.id.imageView2);
		icons = new int[] { R.drawable.right_qian_hei_200,
				R.drawable.right_done_blk, R.drawable.right_sms_hei_200 };
		iconh = new int[] { R.drawable.right_qian_hui,
				R.drawable.right_done_hui, R.drawable.right_sms_hui_200 };
		icontm = new int[] { R.drawable.right_qian_tm_200,
				R.drawable.left_done_tm_200, R.drawable.right_sms_tm_200 };
		icon = new int[] { R.drawable.right_qian2, R.drawable.right_done_hui2_200,
				R.drawable.sms_red };
		listview = (ListView) findViewById(R.id.listView1);
		// Starts the service by action name, made explicit by setting this app's package.
		Intent intent = new Intent("me.mark.act.MyService");
		startService(intent.setPackage(getPackageName()));
		dataFile = new DFILE();
		httpClient = new Http();
		tipView = (RelativeLayout) this.findViewById(R.id.set);
		Mine = (LinearLayout) this.findViewById(R.id.mine);
		Done = (LinearLayout) this.findViewById(R.id.done);
		Sms = (LinearLayout) this.findViewById(R.id.sms);
		Nsum = (TextView) this.findViewById(R.id.TextView07);
		Top = (RelativeLayout) this.findViewById(R.id.Top);
		Menu = (RelativeLayout) this.findViewById(R.id.menu);
		MenuB = (ImageView) this.findViewById(R.id.imageView1);
		menuv = RelativeLayout.inflate(this, R.layout.menu, null);
		MenuCd = (LinearLayout) menuv.findViewById(R.id.menus);
		Mwidth = getWidth();
		MLwidth = Mwidth * 2 / 3;
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				MLwidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		MenuCd.setLayoutParams(ps);
		// The menu panel starts fully off screen to the left and hidden; handler messages 11 to 13
		// slide it between -MLwidth and 0.
		MenuCd.setX(-MLwidth);
		MenuCd.setVisibility(View.INVISIBLE);
		MenuCd.setX(-MLwidth);
		menuv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		Menu.addView(menuv);
		action = new Actions(this, MLwidth, MenuCd, menuv);
		// Three calls: the first builds the adapter and the later two ask the handler to refresh
		// it.
		for(int i=0;i<iconh.length;i++){
			add(iconh[i]);
		}
		aq_icon = new AQuery(Top);
		
		String[] name1 = {"spid","sname","gpid","gname","text","types","time"};
		String[] type = {"TEXT","TEXT","TEXT","TEXT","TEXT","TEXT","TEXT"};
		// Message store with seven text columns; getSys and getFeds count its rows by the "types"
		// column.
		smsDb = new MySQ("sms", name1, type, this);
	}

	private void two() {
		Mine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Marks.this, Mine.class);
				Marks.this.startActivity(intent);
			}
		});
		Done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Marks.this, Done.class);
				Marks.this.startActivity(intent);
			}
		});
		Sms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(Marks.this, Psms.class);
				Marks.this.startActivity(intent);
			}
		});
		// The panel is made visible before Actions starts its slide so the animation can be seen.
		MenuB.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MenuCd.setVisibility(View.VISIBLE);
				action.slip();
			}
		});
		avatarView = (ImageView) menuv.findViewById(R.id.imageView1);
		RelativeLayout put = (RelativeLayout) menuv.findViewById(R.id.put);
		RelativeLayout exit = (RelativeLayout) menuv.findViewById(R.id.exit);
		RelativeLayout about = (RelativeLayout) menuv.findViewById(R.id.about);
		RelativeLayout share = (RelativeLayout) menuv.findViewById(R.id.share);
		login = (TextView) menuv.findViewById(R.id.textView2);
		Bitmap bmp = dataFile.getTX("tx.png");
		if (bmp != null) {
			// Id 500 is given so the AQuery lookup by id finds this view.
			avatarView.setId(500);
			aq = new AQuery(avatarView);
			aq.id(500).image(bmp);
		}
		// Request code 2 sends the picked image on to the crop step in onActivityResult.
		avatarView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.GET_CONTENT");
				intent.setType("image/*");
				intent.putExtra("crop", true);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, 2);
			}
		});
		phone = dataFile.load("phone.mk");
		if (!phone.isEmpty()) {
			login.setText("备忘标签");
		}
		login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the login screen only when no phone is stored; a logged-in user's tap does
				// nothing.
				if (phone.isEmpty()) {
					Intent intent = new Intent(Marks.this, Login.class);
					Marks.this.startActivity(intent);
				}
			}
		});
		put.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Marks.this, Put.class);
				Marks.this.startActivity(intent);

			}
		});
		share.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Uri uri = Uri.parse("market://details?id="
						+ getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		about.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Marks.this, About.class);
				Marks.this.startActivity(intent);
			}
		});
		// Logout removes the stored phone and password files, clears the field and closes the
		// screen.
		exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				login.setText("登录/注册");
				dataFile.delete("phone.mk");
				dataFile.delete("pass.mk");
				phone = "";
				finish();
			}
		});
	}
	
	private void add(int bmp) {
		// The loop body runs once, so each call appends exactly one row.
		for (int i = 0; i < 1; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("im", bmp);
			ListItem.add(map);
		}

		// The first call binds an adapter to ListItem; later calls post message 2 so
		// notifyDataSetChanged runs on a later turn of the UI queue.
		if (listState == 0) {
			listState = 1;
			adapte = new TopAdapte(this, ListItem, R.layout.list_top,
					new String[] { "im" }, new int[] { R.id.imageView1 });
			listview.setAdapter(adapte);
		} else {
			handler.sendEmptyMessage(2);
		}
		// The listener is set again on each call; setting it replaces the previous one.
		listview.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * Maps a tapped row to a tab: position 0, 1 or 2 is passed straight to Top, which rebuilds the
	 * list with that icon highlighted.
	 */
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, // The AdapterView where
														// the
														// click happened
				View view, // The view within the AdapterView that was clicked
				int position, // The position of the view in the adapter
				long rowid // The row id of the item that was clicked
		) {
			maps = ListItem.get(position);
			Top(position);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean flag = true;
		switch (keycode) {
		// First press starts the five-second window; a second press inside it finishes the
		// activity. Other keys fall through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			BackS++;
			if (BackS == 1) {
				Toast.makeText(Marks.this, "再按一次退出",
						Toast.LENGTH_SHORT).show();
				noback();
			} else if (BackS == 2) {
				finish();
			}
			break;
		default:
			flag = super.onKeyDown(keycode, event);

		}
		return flag;
	}

	DateView dateView = null;

	private void noback() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(5000);
					BackS = 0;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread and applies what background threads and add() post, keyed by msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		/** 收到消息后要进行的处理 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				break;
			case 2:
				adapte.notifyDataSetChanged();
				break;
			case 3:
				// Server count text: "0" or empty leaves the label unchanged.
				String tt2 = msg.obj.toString();
				if (!(tt2.equals("0") || tt2.equals("")))
					Nsum.setText("您有" + tt2 + "条新消息");
				break;
			case 11:
				// mx is the revealed width in pixels. With MLwidth 720 and mx 360 the panel sits
				// at x = -360 and the shade alpha is 360*100/720 = 50.
				int mx = Integer.parseInt(msg.obj.toString());
				MenuCd.setX(mx - MLwidth);
				menuv.setBackgroundColor(Color.argb(mx * 100 / MLwidth, 0, 0, 0));
				break;
			case 12:
				// Fully open: panel at 0 with the maximum shade alpha of 100 used by case 11.
				MenuCd.setX(0);
				menuv.setBackgroundColor(Color.argb(100, 0, 0, 0));
				isOut = true;
				break;
			case 13:
				MenuCd.setX(-MLwidth);
				menuv.setBackgroundColor(Color.argb(0, 0, 0, 0));
				isOut = false;
				break;
			default:
				break;
			}
		}
	};

	private void slip() {
		new Thread() {
			public void run() {
				// Every 20 ms reveals 16 more dp until the panel's width is passed, then message
				// 12 snaps it fully open.
				for (int i = 0; i <= MenuCd.getWidth(); i += Tool.dip2px(Marks.this, 16)) {
					try {
						sleep(20);
						Message m = new Message();
						m.what = 11;
						m.obj = i;
						handler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(12);
			}
		}.start();
	}

	private void slipout() {
		new Thread() {
			public void run() {
				// Starts from the current revealed width (x + MLwidth) and steps down by 16 dp to
				// 0, then message 13 snaps it closed.
				for (int i = (int) MenuCd.getX() + MLwidth; i >= 0; i -= Tool
						.dip2px(Marks.this, 16)) {
					try {
						sleep(20);
						Message m = new Message();
						m.what = 11;
						m.obj = i;
						handler.sendMessage(m);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				handler.sendEmptyMessage(13);
			}
		}.start();
	}

	private boolean isOut = false;

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}

	/**
	 * Width in pixels of the default display, read fresh on each call.
	 */
	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	private void SetTm() {
		TextView jp = (TextView) this.findViewById(R.id.textView6);
		TextView st = (TextView) this.findViewById(R.id.textView5);
		jp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Writing "set.mk" makes the next onCreate hide the tip at once.
				dataFile.write("set.mk", "ok");
				tipView.setVisibility(View.INVISIBLE);
			}
		});

		st.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Device models whose name contains "MI" get a different settings activity class,
				// opened by StmSet.
				if (Build.MODEL.indexOf("MI") >= 0) {
					StmSet();

				} else {
					Intent intent = new Intent();
					intent.setAction("android.intent.action.MAIN");
					intent.setClassName("com.android.settings",
							"com.android.settings.ManageApplications");
					startActivity(intent);
				}

			}

		});
	}

	Runnable getSUM = new Runnable() {
		public void run() {
			// The server key is the device id, replaced by the stored phone when one exists. The
			// local phone hides the field of the same name.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String phone = dataFile.load("phone.mk");
			if (!phone.isEmpty())
				imei = phone;
			String xml = httpClient
					.Get("http://app-server.example/sms/getSUM.php?gp=" + imei);
			if (!(xml == null || xml.equals(""))) {
				// Takes the text between "SUM=" and the next ";<". For example "SUM=5;<" yields
				// "5", which message 3 turns into the new-message line. A reply without them is
				// left alone.
				int start = xml.indexOf("SUM=");
				int end = xml.indexOf(";<", start);
				if (start < 0 || end < 0)
					return;
				String sum = xml.substring(start + 4, end);
				Message msg = new Message();
				msg.what = 3;
				msg.obj = sum;
				handler.sendMessage(msg);
			}
		}
	};

	private void StmSet() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.setClassName("com.android.settings",
				"com.android.settings.applications.ManageApplicationsActivity");
		startActivity(intent);
	}

	public void share(String text, String imgPath) {
		// The file is looked up under the "Mark" folder on external storage and attached only if
		// it exists as a regular file; the text is always sent.
		String SD = Environment.getExternalStorageDirectory() + "/Mark/";
		String s = SD + imgPath;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		File f = new File(s);
		if (f != null && f.exists() && f.isFile()) {
			Uri u = Uri.fromFile(f);
			shareIntent.putExtra(Intent.EXTRA_STREAM, u);
		}
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		shareIntent.setType("*/*");
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(shareIntent, "邀请好友"));
	}

	public void shareMsg(String activityTitle, String msgTitle, String msgText,
			String imgPath) {
		// The image is attached with type image/jpg only when the file under the "Mark" folder
		// exists as a regular file.
		String SD = Environment.getExternalStorageDirectory() + "/Mark/";
		String s = SD + imgPath;
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (s == null || s.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(s);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
		intent.putExtra(Intent.EXTRA_TEXT, msgText);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, activityTitle));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			System.out.println("requestCode" + requestCode);
			// Request 2 is the gallery pick, whose URI goes to cropping; request 3 is the crop
			// result, which becomes the avatar.
			if (requestCode == 2) {
				Uri uri = data.getData();
				startPhotoZoom(uri);

			} else if (requestCode == 3) {
				if (data != null) {
					getImageToView(data);
				}
			}
		}

	}

	/**
	 * The crop returns its bitmap in the "data" extra because startPhotoZoom asks for return-data.
	 * The bitmap is rounded, saved to disk and shown.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo = toRoundBitmap(photo);
			savePic(photo);
			Drawable drawable = new BitmapDrawable(photo);

			avatarView.setImageDrawable(drawable);
		}
	}

	/**
	 * Crops a centered square and masks it to a circle. A 300x200 input gives clip 50, source x 50
	 * to 250 and a 200x200 output with radius 100. A 200x300 input takes the top 200x200 square
	 * instead.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			left = 0;
			top = 0;
			right = width;
			bottom = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The opaque grey rounded rect marks the circle; SRC_IN then keeps source pixels only
		// where that shape was drawn, leaving the corners transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Overwrites tx.png in the "Mark" folder on external storage at PNG quality 90; failures are
	 * only printed.
	 */
	private static void savePic(Bitmap b) {
		try {
			String SD = Environment.getExternalStorageDirectory()
					+ "/Mark/tx.png";
			FileOutputStream fos = new FileOutputStream(SD);
			if (fos != null) {
				b.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for a 1:1 crop of 100 dp square, returned inline under request code 3.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", Tool.dip2px(this, 100));
		intent.putExtra("outputY", Tool.dip2px(this, 100));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	Runnable getmks = new Runnable() {
		public void run() {
			// Keyed only by device id, unlike getSUM, which prefers the stored phone.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String cvs = httpClient
					.Get("http://1.app-server.example/user/mark/getmks.php?imei="
							+ imei);
			// Only the text before "end" is parsed into key/value pairs. An empty or missing
			// "marks" or "marked" value keeps the current MKsum entry, and a reply without "end"
			// counts as none.
			if (!(cvs == null || cvs.indexOf("end") < 0)) {
				ContentValues CV = Tool.getConVe(cvs.substring(0,
						cvs.indexOf("end")));
				String mks = CV.getAsString("marks");
				String mkd = CV.getAsString("marked");
				if (mks != null && !mks.isEmpty()) {
					MKsum[1] = Integer.parseInt(mks);
				}
				if (mkd != null && !mkd.isEmpty()) {
					MKsum[0] = Integer.parseInt(mkd);
				}
			} else {
				handler.sendEmptyMessage(50);
			}
		}
	};

	/**
	 * Rebuilds the three rows with the clicked tab's icon and the others' faded icons, e.g. click
	 * 1 gives icontm[0], icon[1], icontm[2].
	 */
	private void setIM(int click) {
		ListItem.clear();
		for(int i=0;i<iconh.length;i++){
			if(click==i){
				add(icon[i]);
			}else{
				add(icontm[i]);
			}
		}
	}

	/**
	 * Both labels get a leading bullet; lc colors the left one and rc the right.
	 */
	private void puts(String text1, String text2, int lc, int rc) {
		LeftTV.setText("●" + text1);
		RightTV.setText("●" + text2);
		LeftTV.setTextColor(lc);
		RightTV.setTextColor(rc);
	}

	/**
	 * Each case sets the colors for the header, menu and login text, the big icon and the two
	 * labels. It removes the previous chart before adding a new one, so only one DateView sits in
	 * Left.
	 */
	private void Top(int click) {
		setIM(click);
		switch (click) {
		case 0:
			Left.setBackgroundColor(Color.rgb(8, 199, 241));
			Top.setBackgroundColor(Color.rgb(8, 199, 241));
			aq_icon.id(R.id.imageView2).image(R.drawable.left_qian_350);
			puts("天天标签：" + MKsum[1], "标记：" + MKsum[0],
					Color.rgb(235, 235, 235), Color.rgb(255, 255, 255));
			MenuCd.setBackgroundColor(Color.rgb(8, 199, 241));
			login.setTextColor(Color.rgb(8, 199, 241));
			if (dateView != null) {
				Left.removeView(dateView);
				dateView = null;
			}
			// Tab 0 charts the two MKsum counts as they stand now.
			dateView = new DateView(this, 0, MKsum);
			Left.addView(dateView);
			break;
			
		case 1:
			Left.setBackgroundColor(Color.rgb(102, 102, 102));
			Top.setBackgroundColor(Color.rgb(170, 170, 170));
			MenuCd.setBackgroundColor(Color.rgb(102, 102, 102));
			login.setTextColor(Color.rgb(102, 102, 102));
			aq_icon.id(R.id.imageView2).image(R.drawable.left_done_hui);
			int alls = getDoAlls();
			int dones = getDones();
			puts("标签总数：" + alls, "完成：" + dones, Color.rgb(210, 210, 210),
					Color.rgb(165, 165, 165));
			if (dateView != null) {
				Left.removeView(dateView);
				dateView = null;
			}
			// Tab 1 charts seven per-day created counts and seven per-day done counts from the
			// local marks table.
			dateView = new DateView(this, 1, new int[][] { getMKSV(), getDNSV() });
			Left.addView(dateView);
			break;
		case 2:
			Left.setBackgroundColor(Color.rgb(236, 109, 81));
			Top.setBackgroundColor(Color.rgb(236, 109, 81));
			MenuCd.setBackgroundColor(Color.rgb(236, 109, 81));
			login.setTextColor(Color.rgb(236, 109, 81));
			aq_icon.id(R.id.imageView2).image(R.drawable.reft_sms_red_350);
			int feds = getFeds();
			int sys = getSys();
			puts("好友提醒：" + feds, "消息：" + sys, Color.rgb(102, 102, 102),
					Color.rgb(102, 102, 102));
			if (dateView != null) {
				Left.removeView(dateView);
				dateView = null;
			}
			// Tab 2 passes only the last digit of each count, e.g. 23 friend alerts become 3.
			dateView = new DateView(this, 2, new int[] { feds % 10, sys % 10 });
			Left.addView(dateView);
			break;
		}

	}

	/**
	 * Each count helper opens its own SQ store and closes it after reading the single count(*)
	 * row.
	 */
	private int getDoAlls() {
		SQ store = new SQ("marks", this);
		Cursor cursor = store.mDH.rawQuery("select count(*) from marks ",
				null);
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		store.Close();
		return sum;
	}

	private int getDones() {
		SQ store = new SQ("marks", this);
		Cursor cursor = store.mDH
				.rawQuery(
						"select count(*) from marks WHERE done='1'", null);
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		store.Close();
		return sum;
	}

	/**
	 * Counts rows whose stime contains the day text anywhere, passed into the SQL as given.
	 */
	private int getSumMK(String day) {
		SQ store = new SQ("marks", this);
		Cursor cursor = store.mDH
				.rawQuery(
						"select count(*) from marks WHERE stime LIKE '%" + day
								+ "%'  ", null);
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		store.Close();
		return sum;
	}

	private int getSumDN(String day) {
		// Dashes are removed first, so edtime is matched in digits-only form, unlike stime in
		// getSumMK.
		day = day.replace("-", "");
		SQ store = new SQ("marks", this);
		Cursor cursor = store.mDH.rawQuery(
				"select count(*) from marks WHERE edtime LIKE '%" + day
						+ "%' AND done='1'  ", null);
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		store.Close();
		return sum;
	}

	/**
	 * Seven counts, one for each i from 0 to 6 handed to Tool.getYMDS; getMKSV builds its array
	 * the same way.
	 */
	private int[] getDNSV() {
		int days[] = new int[7];
		for (int i = 0; i < 7; i++) {
			String day = Tool.getYMDS(i);
			days[i] = getSumDN(day);
		}
		return days;
	}

	private int[] getMKSV() {
		int days[] = new int[7];
		for (int i = 0; i < 7; i++) {
			String day = Tool.getYMDS(i);
			days[i] = getSumMK(day);
		}
		return days;
	}
	
	/**
	 * Uses the long-lived smsDb from one(), so only the cursor is closed here; types '0' counts
	 * messages and getFeds counts types '1' as friend alerts.
	 */
	private int getSys() {
		Cursor cursor = smsDb.mDH
				.rawQuery(
						"select count(*) from sms WHERE types='0'", null);
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		return sum;
	}

	private int getFeds() {
		Cursor cursor = smsDb.mDH
				.rawQuery(
						"select count(*) from sms WHERE types='1'", null);
		cursor.moveToFirst();
		int sum = cursor.getInt(0);
		cursor.close();
		return sum;
	}
	
	/**
	 * Any FILE_DOWNLOADED_ACTION broadcast received while registered opens the edit screen.
	 */
	private BroadcastReceiver intentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Intent intents = new Intent(Marks.this,Edit.class);
			startActivity(intents);
		}
	};
	
	@Override
	protected void onDestroy() {
		// Pairs with the one-time registration in onResume.
		unregisterReceiver(intentReceiver);
		super.onDestroy();
	}

	protected void onDestory(){
		view = null;
		setContentView(null);
		super.onDestroy(); 
	}
	
}
