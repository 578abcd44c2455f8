/*
 * Binds a list of HashMap rows into an inflated item layout: the key Content[0] holds a Bitmap for
 * the image view and keys Content[1..] hold strings for the text views. getView reuses recycled
 * row views through ViewHolder and sets the image height from the bitmap's aspect ratio. Tapping a
 * row's Mark view does four things: shows "+1" in the shared add view for 500 ms, saves the row's
 * text, sends posts.mark with the IMEI and row id on a worker thread, and flags the row "marked".
 * remove and change edit the list in place and then refresh.
 */
package me.mark.work;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import me.mark.act.Mine;
import me.mark.act.MyData;
import me.mark.act.R;

public class MineAdaptes extends BaseAdapter {
	private Posts posts;

	/**
	 * This is the same list object the caller passed in, so remove and change also alter the
	 * caller's list.
	 */
	private ArrayList<HashMap<String, Object>> List;
	private LayoutInflater fale;
	private Context context;
	/**
	 * Reassigned on every getView to the holder of the row being bound; the click listener reads
	 * it later.
	 */
	private ViewHolder holder;
	private int item;
	/**
	 * ID[0] is the image view and ID[1..] are text views, matched by index with the keys in
	 * Content; ViewHolder.tv has 6 slots, so ID can hold at most 6 entries.
	 */
	private int[] ID;
	private String[] con, Content;
	//删除指定位置的项
	public void remove(int position){
		List.remove(position);
		notifyDataSetChanged();
	}
	//替换指定位置的项
	public void change(int position, HashMap<String, Object> map) {
		List.remove(position);
		List.add(position, map);
		notifyDataSetChanged();
	}
	//Adapter将ArrayList<HashMap<String, Object>类型数据显示
	public MineAdaptes(Context ctx, ArrayList<HashMap<String, Object>> appList,
	                   int itemRes, String[] form, int[] to) {
		List = appList;
		context = ctx;
		item = itemRes;
		fale = LayoutInflater.from(context);
		Content = new String[form.length];
		ID = new int[to.length];
		System.arraycopy(to, 0, ID, 0, to.length);
		// Copies to.length keys, so form needs at least as many entries as to.
		System.arraycopy(form, 0, Content, 0, to.length);

		add = Mine.add;
		posts = new Posts();
		con = new String[ID.length];

		df = new DFILE();
		String tt = df.load("width.mk");
		if (!tt.isEmpty()) {
			wd = Integer.parseInt(tt);
		}

	}

	@Override
	public int getCount() {
		return List.size();
	}

	@Override
	public Object getItem(int i) {
		return List.get(i);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = fale.inflate(item, parent, false);
			holder = new ViewHolder();
			holder.im = convertView.findViewById(ID[0]);
			holder.Mark = convertView.findViewById(R.id.TextView01);
			// Starts at 1 so that tv, ID and Content share indexes; tv[0] stays empty.
			for (int m = 1; m < ID.length; m++) {
				holder.tv[m] = (TextView) convertView.findViewById(ID[m]);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		aq = new AQuery(convertView);
		HashMap<String, Object> info = List.get(i);
		if (info != null) {
			for (int n = 1; n < ID.length; n++) {
				con[n] = (String) info.get(Content[n]);

			}

			bmp = (Bitmap) info.get(Content[0]);
			if (bmp != null) {
				// Scales the height to keep the aspect ratio at full width; with MyData.Width 1080
				// and a 540x300 bitmap, sc is 2.0 and PH is 600.
				float sc = (float) MyData.Width / bmp.getWidth();
				int PH = (int) (bmp.getHeight() * sc);
				LPS = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PH);


				BitmapDrawable bd = new BitmapDrawable(bmp);
				aq.id(ID[0]).image(bd);
				holder.im.setLayoutParams(LPS);
				bmp = null;
				LPS = null;
				aq = null;
			} else {
				// With no bitmap, the image view collapses to 0x0 and its background is cleared,
				// so a recycled view does not show the old picture.
				LPS = new LinearLayout.LayoutParams(0, 0);
				holder.im.setLayoutParams(LPS);
				holder.im.setBackgroundDrawable(null);
			}


			for (int mm = 1; mm < ID.length; mm++) {
				holder.tv[mm].setText(con[mm]);
			}

			// A recycled view shows Mark again unless its new row was marked.
			holder.Mark.setVisibility(info.containsKey("marked") ? View.INVISIBLE : View.VISIBLE);
			holder.Mark.setOnClickListener(new AdapteListener(i));
			return convertView;
		}
		return convertView;
	}

	private String tid;
	private LinearLayout.LayoutParams LPS;
	private Bitmap bmp;
	static class ViewHolder {
		ImageView im;
		TextView Mark;
		TextView[] tv = new TextView[6];
	}

	private DFILE df;
	private int wd = 0;

	private AQuery aq;

	private class AdapteListener implements View.OnClickListener {
		private int position;

		AdapteListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			@SuppressWarnings("unchecked")
			HashMap<String, Object> curMap = (HashMap<String, Object>) getItem(position);
			// Every row's Mark has the id R.id.TextView01, so this test passes for a Mark on any
			// row.
			if (vid == holder.Mark.getId()) {
				show();

				Tool.save(context, curMap.get("text") + "");
				// tid must be set before the thread starts, because the mark runnable reads the
				// field instead of taking a parameter.
				tid = (String) curMap.get("id");
				new Thread(mark).start();

				v.setVisibility(View.INVISIBLE);
				curMap.put("marked", true);
			}
		}
	}

	private TextView add;
	/**
	 * Created along with the adapter, so it runs on that thread's looper; message 1 clears the
	 * "+1" that show posted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					add.setText("");
					break;
			}
		}

	};
	Runnable mark = new Runnable() {
		public void run() {
			String imei = Tool.getIMEI(context);
			posts.mark(imei, tid);

		}
	};
	private void show() {
		add.setText("+1");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}).start();
	}
}
