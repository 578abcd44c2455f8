/*
 * Exercises the main screen Mark2, the editor, the finished list Done and End one screen at a time
 * under Robolectric. Every test first calls Phone.prepare, which starts the backend, grants the
 * permissions and sets the device id. The host clock starts at the epoch, which the comment on the
 * month-end test places at 08:00 on 1970-01-01 in the app's UTC+8. That is why dates in 1970
 * appear in the asserted values. Tests move time by idling the main looper and use Phone.waitFor
 * where animations or looper work must run before a view settles.
 */
package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import me.mark.work.DFILE;
import me.mark.work.SQ;
import me.mark.work.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void mark2sChartBannerSwipesWithoutEnd() throws Exception {
		Phone.prepare();
		Mark2 main = Robolectric.setupActivity(Mark2.class);
		final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		List<View> charts = ReflectionHelpers.getField(main, "mlist");
		int start = pager.getCurrentItem();
		// Steps -1 to 4 run past both ends of the chart list, and indexing with (start + step) %
		// size needs start + step ≥ 0, so the pager must start away from item 0.
		for (int step = -1; step <= 4; step++) {
			pager.setCurrentItem(start + step, false);
			final View chart = charts.get((start + step) % charts.size());
			// scrollX only matches the new item after the layout the pager requested has run.
			Phone.waitFor(() -> !pager.isLayoutRequested());
			// The chart for a wrapped position must sit exactly where the pager has scrolled, so
			// the banner has no end in either direction.
			assertEquals(pager.getScrollX(), chart.getLeft());
		}
	}

	@Test
	public void mark2OpensOneEditorPerTapAndAsksForASecondBack() throws Exception {
		Application app = Phone.prepare();
		ActivityController<Mark2> screen = Robolectric.buildActivity(Mark2.class).setup();
		Mark2 main = screen.get();
		// The broadcast comes after a pause and a resume, so it must still open exactly one
		// editor.
		screen.pause().resume();
		app.sendBroadcast(new Intent("FILE_DOWNLOADED_ACTION"));
		// Idling delivers the broadcast to the screen's receiver on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Edit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
		// The first back press must only ask for a second one, and only the second press finishes
		// the screen.
		Phone.back(main);
		assertFalse(main.isFinishing());
		Phone.back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void mark2WithTheServerOutOfReachKeepsRunning() throws Exception {
		Phone.prepare();
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception left uncaught on any thread is collected here instead of ending the run.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// The backend reads this property on every request and answers 503 while it is set.
		System.setProperty("backend.down", "true");
		try {
			// Taking a snapshot first lets threadsOf keep only the threads started after it whose
			// stacks show Mark2's inner classes.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			Robolectric.setupActivity(Mark2.class);
			Phone.waitForEnd(Phone.threadsOf(before, "me.mark.act.Mark2$"));
		} finally {
			System.clearProperty("backend.down");
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
		// Comparing against an empty list makes a failure print the collected exceptions.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	@Test
	public void savingAMarkNeedsTextThenStoresItAndStartsTheService() throws Exception {
		Application app = Phone.prepare();
		// The counter file is seeded with 4 so the save can be checked to write 5.
		new DFILE().write("sum.mk", "4");
		Edit edit = Robolectric.setupActivity(Edit.class);
		// Saving with empty text only shows a toast and keeps the editor open.
		edit.findViewById(R.id.textView3).performClick();
		assertEquals("请先填写内容", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		((TextView) edit.findViewById(R.id.editText2)).setText("写周报");
		edit.findViewById(R.id.textView3).performClick();
		Cursor saved = new SQ("marks", app).find("text", "写周报");
		// A new mark gets color 1, the current time, and an empty clock because the alarm was left
		// off.
		assertEquals(1, saved.getInt(saved.getColumnIndex("color")));
		assertEquals(Tool.getTime(), saved.getString(saved.getColumnIndex("stime")));
		assertEquals("", saved.getString(saved.getColumnIndex("clock")));
		assertEquals("5", new DFILE().load("sum.mk"));
		// The service is started by an action naming it, which deliverStart in MyServiceTest
		// resolves through the manifest.
		assertEquals("me.mark.act.MyService", shadowOf(app).getNextStartedService().getAction());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aMarkSavedLateOnAMonthsLastDayIsDatedTheNextMonth() throws Exception {
		Application app = Phone.prepare();
		// 1970-01-31 16:00 UTC is 1970-02-01 00:00 in the app's UTC+8.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(30).plusHours(16));
		Edit edit = Robolectric.setupActivity(Edit.class);
		((TextView) edit.findViewById(R.id.editText2)).setText("交房租");
		edit.findViewById(R.id.textView3).performClick();
		Cursor saved = new SQ("marks", app).find("text", "交房租");
		assertTrue(saved.getString(saved.getColumnIndex("stime")).startsWith("1970-02-01 00:00:"));
	}

	@Test
	public void theAlarmTabPicksTheDayAndTime() throws Exception {
		Phone.prepare();
		Edit edit = Robolectric.setupActivity(Edit.class);
		edit.findViewById(R.id.textView5).performClick();
		// The alarm controls are found from the root view of the time label.
		final View clock = edit.findViewById(R.id.TextView04).getRootView();
		// With the clock at the epoch the year spinner shows 1970, and the day spinner has
		// January's 31 days.
		assertEquals("1970", ((Spinner) clock.findViewById(R.id.spinner1)).getSelectedItem());
		assertEquals(12, ((Spinner) clock.findViewById(R.id.spinner2)).getCount());
		assertEquals(31, ((Spinner) clock.findViewById(R.id.spinner3)).getCount());
		// Each click toggles the alarm, flipping both the status text and the switch drawable.
		clock.findViewById(R.id.imageView1).performClick();
		assertEquals("已开启", text(clock, R.id.textView7));
		assertEquals(R.drawable.switch_open_150,
				shadowOf(((ImageView) clock.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		clock.findViewById(R.id.imageView1).performClick();
		assertEquals("已关闭", text(clock, R.id.textView7));
		((ListView) clock.findViewById(R.id.listView1)).setSelection(3);
		((ListView) clock.findViewById(R.id.listView2)).setSelection(29);
		// The time label follows the two lists' selections only after looper passes, hence the
		// wait; positions 3 and 29 must read 11:30.
		Phone.waitFor(() -> text(clock, R.id.TextView04).equals("11:30"));
	}

	@Test
	public void sendingNeedsALoginAndTextThenOpensTheReminder() throws Exception {
		Phone.prepare();
		Edit edit = Robolectric.setupActivity(Edit.class);
		// Without a stored phone number, sending opens Login instead.
		edit.findViewById(R.id.textView2).performClick();
		assertEquals(Login.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		// A stored phone number counts as logged in, so the next send reaches the empty-text
		// check.
		new DFILE().write("phone.mk", "13900000000");
		edit.findViewById(R.id.textView2).performClick();
		assertEquals("请先填写内容", ShadowToast.getTextOfLatestToast());
		((TextView) edit.findViewById(R.id.editText2)).setText("开会");
		edit.findViewById(R.id.textView5).performClick();
		final TextView time = (TextView) edit.findViewById(R.id.TextView04);
		edit.findViewById(R.id.imageView1).performClick();
		// Turning the alarm on moves the label off 00:00 on a later looper pass.
		Phone.waitFor(() -> !time.getText().toString().equals("00:00"));
		edit.findViewById(R.id.textView4).performClick();
		edit.findViewById(R.id.textView2).performClick();
		Intent reminder = shadowOf(edit).getNextStartedActivity();
		assertEquals(Main_fends.class.getName(), reminder.getComponent().getClassName());
		assertEquals("开会", reminder.getStringExtra("text"));
		// The clock extra joins an unpadded date with the label's time.
		assertEquals("1970-1-1 " + time.getText(), reminder.getStringExtra("clock"));
	}

	@Test
	public void finishedMarksAreListedNewestFirstUnderTheirDay() throws Exception {
		Application app = Phone.prepare();
		SQ sq = new SQ("marks", app);
		// The marks get ids 1 to 4 in insert order, and the fourth is never marked done, so only
		// three rows are listed.
		for (String text : new String[] { "晨跑", "读书", "买花", "没做完" }) {
			sq.insert(text, 0, Tool.getTime());
		}
		sq.done("marks", "1", Tool.getTimeS());
		// The first mark is done at 08:00 on day 1, the second at 09:00 on day 2 after 25 hours,
		// and the third at 10:00 an hour later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
		sq.done("marks", "2", Tool.getTimeS());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		sq.done("marks", "3", Tool.getTimeS());
		Done done = Robolectric.setupActivity(Done.class);
		ListView list = (ListView) done.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		// Newest first; the day number appears only on the last row of each day, so the 10:00 row
		// has none and the 09:00 row carries "2". The start time shows as yesterday because the
		// list is read on day 2.
		String[][] rows = { { "买花    ", "", "● 10:00" }, { "读书    ", "2", "● 09:00" }, { "晨跑    ", "1", "● 08:00" } };
		for (int i = 0; i < 3; i++) {
			HashMap<?, ?> row = (HashMap<?, ?>) list.getAdapter().getItem(i);
			assertEquals(rows[i][0], row.get("text"));
			assertEquals(rows[i][1], row.get("day"));
			assertEquals(rows[i][2], row.get("edtime"));
			assertEquals("昨天 08:00", row.get("stime"));
		}
	}

	@Test
	public void finishedMarksFromOlderMonthsShowTheirDate() throws Exception {
		Application app = Phone.prepare();
		SQ sq = new SQ("marks", app);
		sq.insert("旧账", 0, "1969-11-30 10:00:00");
		sq.insert("去年今日", 0, "1969-01-01 09:00:00");
		// Both marks are done at the epoch, but their start times fall in earlier months.
		sq.done("marks", "1", Tool.getTimeS());
		sq.done("marks", "2", Tool.getTimeS());
		ListView list = (ListView) Robolectric.setupActivity(Done.class).findViewById(R.id.listView1);
		HashMap<String, Object> stimes = new HashMap<String, Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			HashMap<?, ?> row = (HashMap<?, ?>) list.getAdapter().getItem(i);
			stimes.put((String) row.get("text"), row.get("stime"));
		}
		// A start time outside the current month shows its full date down to minutes.
		assertEquals("1969-11-30 10:00", stimes.get("旧账    "));
		assertEquals("1969-01-01 09:00", stimes.get("去年今日    "));
	}

	@Test
	public void theFinishedHeaderSlidesAndItsIconsOpenTheOtherLists() throws Exception {
		Phone.prepare();
		Done done = Robolectric.setupActivity(Done.class);
		final View top = done.findViewById(R.id.Top);
		// Tapping ImageView03 folds the header, and its height reaches 0 only after the animation
		// runs.
		Phone.tap(done, R.id.ImageView03);
		Phone.waitFor(() -> top.getLayoutParams().height == 0);
		// Folded up, the bar's icons unfold the header instead of leaving.
		Phone.tap(done, R.id.ImageView02);
		Phone.waitFor(() -> top.getLayoutParams().height == Tool.dip2px(top.getContext(), 180));
		assertEquals(null, shadowOf(done).getNextStartedActivity());
		Phone.tap(done, R.id.ImageView02);
		// Once the header is unfolded, the same icon opens Mine.
		assertEquals(Mine.class.getName(), Phone.nextActivity(done).getComponent().getClassName());
		Done again = Robolectric.setupActivity(Done.class);
		// A fresh Done is used so its imageView3 click is checked on an unfolded header.
		again.findViewById(R.id.imageView3).performClick();
		assertEquals(Psms.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void endClosesAtOnce() {
		// End finishes during setup.
		assertTrue(Robolectric.setupActivity(End.class).isFinishing());
	}
}
