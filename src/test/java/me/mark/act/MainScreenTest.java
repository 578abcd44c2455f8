package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import me.mark.work.SQ;
import me.mark.work.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int colour(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	private static DateView chart(Activity a) {
		ViewGroup left = (ViewGroup) a.findViewById(R.id.left);
		DateView chart = null;
		for (int i = 0; i < left.getChildCount(); i++) {
			chart = left.getChildAt(i) instanceof DateView ? (DateView) left.getChildAt(i) : chart;
		}
		return chart;
	}

	private static void tab(Marks marks, int position) {
		shadowOf((ListView) marks.findViewById(R.id.listView1)).performItemClick(position);
	}

	@Test
	public void theTabsSwitchCountsColoursIconsAndCharts() throws Exception {
		Application app = Phone.prepare();
		Tool.save(app, "买菜");
		Tool.save(app, "取快递");
		SQ sq = new SQ("marks", app);
		sq.done("marks", "1", Tool.getTimeS());
		ContentValues reminder = new ContentValues();
		reminder.put("types", "1");
		Phone.sms(app).insert(reminder);
		Marks marks = Robolectric.setupActivity(Marks.class);
		// It opens on the messages tab.
		assertEquals(Color.rgb(236, 109, 81), colour(marks.findViewById(R.id.left)));
		assertEquals("●好友提醒：1", text(marks, R.id.textView2));
		assertEquals("●消息：0", text(marks, R.id.textView8));
		assertEquals(R.drawable.reft_sms_red_350,
				shadowOf(((ImageView) marks.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());

		tab(marks, 1);
		ListView tabs = (ListView) marks.findViewById(R.id.listView1);
		assertEquals(R.drawable.right_done_hui2_200, ((HashMap<?, ?>) tabs.getAdapter().getItem(1)).get("im"));
		assertEquals(R.drawable.right_qian_tm_200, ((HashMap<?, ?>) tabs.getAdapter().getItem(0)).get("im"));
		assertEquals(Color.rgb(102, 102, 102), colour(marks.findViewById(R.id.left)));
		assertEquals("●标签总数：2", text(marks, R.id.textView2));
		assertEquals("●完成：1", text(marks, R.id.textView8));
		int[][] week = ReflectionHelpers.getField(chart(marks), "dated");
		assertArrayEquals(new int[] { 2, 0, 0, 0, 0, 0, 0 }, week[0]);
		assertArrayEquals(new int[] { 1, 0, 0, 0, 0, 0, 0 }, week[1]);
		assertEquals(R.drawable.left_done_hui,
				shadowOf(((ImageView) marks.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());

		tab(marks, 0);
		assertEquals(Color.rgb(8, 199, 241), colour(marks.findViewById(R.id.left)));
		assertEquals(R.drawable.left_qian_350,
				shadowOf(((ImageView) marks.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
		// The new chart replaced the old one beside the left text.
		assertEquals(1, ((ViewGroup) marks.findViewById(R.id.left)).getChildCount() - 1);
	}

	@Test
	public void backOnceAsksForASecondPress() throws Exception {
		Phone.prepare();
		Marks marks = Robolectric.setupActivity(Marks.class);
		Phone.back(marks);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(marks.isFinishing());
		Phone.back(marks);
		assertTrue(marks.isFinishing());
	}

	@Test
	public void theTipHidesForGoodAndLeadsToSettings() throws Exception {
		Phone.prepare();
		Marks first = Robolectric.setupActivity(Marks.class);
		assertEquals(View.VISIBLE, first.findViewById(R.id.set).getVisibility());
		first.findViewById(R.id.textView5).performClick();
		assertEquals("com.android.settings.ManageApplications",
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		first.findViewById(R.id.textView6).performClick();
		assertEquals(View.INVISIBLE, first.findViewById(R.id.set).getVisibility());
		Marks next = Robolectric.setupActivity(Marks.class);
		assertEquals(View.INVISIBLE, next.findViewById(R.id.set).getVisibility());
	}
}
