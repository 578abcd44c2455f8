/*
 * Drives the main screen, the editor, the alarm screen and MyService together on a Robolectric
 * host, with time moved by idling the main looper. Each test begins from the setup, which opens
 * Marks and then runs the service it starts. The shared service field is filled by the first
 * delivered start and reused, so later starts reach the same instance. saveWithAlarm saves a mark
 * through the editor and hands the resulting service start over too. The tests then read what the
 * service produced: started alarm activities, Sea overlays in the window manager, and its
 * notification.
 */
package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import me.mark.work.SQ;
import me.mark.work.Tool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	private Application app;
	private ActivityController<Marks> screen;
	private Marks marks;
	/**
	 * Null until deliverStart first runs; after that it holds the one controller every start
	 * command goes through.
	 */
	private ServiceController<MyService> service;

	/** The host runs the service the started intent resolves to, as a phone does. */
	private void deliverStart() {
		// This takes the oldest started-service intent not yet read, so each call consumes the
		// start made by the step before it.
		Intent started = shadowOf(app).getNextStartedService();
		// Resolving through the package manager checks that the intent reaches MyService as the
		// manifest declares it, not only that it was sent.
		assertEquals(MyService.class.getName(),
				app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		// Creating only once keeps onCreate to a single call while later starts reuse the running
		// instance.
		if (service == null) {
			service = Robolectric.buildService(MyService.class, started).create();
		}
		service.withIntent(started).startCommand(0, 1);
	}

	@Before
	public void openTheMainScreen() throws Exception {
		app = Phone.prepare();
		screen = Robolectric.buildActivity(Marks.class).setup();
		marks = screen.get();
		deliverStart();
		// This drops anything the main screen started during setup, so the null checks in the
		// tests see only activities started afterwards.
		shadowOf(app).clearNextStartedActivities();
	}

	/** Saves a mark in the editor with its alarm on: the next minute, and the year picked. */
	private void saveWithAlarm(String text, int year) throws Exception {
		Edit edit = Robolectric.setupActivity(Edit.class);
		((TextView) edit.findViewById(R.id.editText2)).setText(text);
		// This opens the alarm tab, and the click on imageView1 below turns the alarm on.
		edit.findViewById(R.id.textView5).performClick();
		edit.findViewById(R.id.imageView1).performClick();
		((Spinner) edit.findViewById(R.id.spinner1)).setSelection(year);
		// Idling lets the selection listener run before the save reads the picked values.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		edit.findViewById(R.id.textView3).performClick();
		// Saving starts the service again, and this delivers that start to the existing instance.
		deliverStart();
	}

	private static void minutesPass(int minutes) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
	}

	@Test
	public void anAlarmThatHasComeRingsOnce() throws Exception {
		saveWithAlarm("交电费", 0);
		// The alarm is set for the next minute, so nothing has rung yet.
		assertNull(shadowOf(app).getNextStartedActivity());
		minutesPass(2);
		Intent clock = shadowOf(app).getNextStartedActivity();
		assertEquals(Clock.class.getName(), clock.getComponent().getClassName());
		Cursor saved = new SQ("marks", app).find("text", "交电费");
		// The alarm intent carries the saved row's clock value as its time extra.
		assertEquals(saved.getString(saved.getColumnIndex("clock")), clock.getStringExtra("time"));
		Clock ringing = Robolectric.buildActivity(Clock.class, clock).setup().get();
		assertEquals("交电费", ((TextView) ringing.findViewById(R.id.textView3)).getText().toString());
		ringing.findViewById(R.id.textView1).performClick();
		assertTrue(ringing.isFinishing());
		// A fresh start (startId 3) after the alarm is dismissed must not bring the same alarm
		// back two minutes later.
		service.startCommand(0, 3);
		minutesPass(2);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anAlarmStillToComeWaits() throws Exception {
		saveWithAlarm("明年体检", 1);
		minutesPass(2);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Each running MyService adds a Sea view to the window manager, so index 0 is the one from
	 * setup and any later service adds the next.
	 */
	private List<Sea> seas() {
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		List<Sea> seas = new ArrayList<Sea>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view instanceof Sea) {
				seas.add((Sea) view);
			}
		}
		return seas;
	}

	@Test
	public void aSavedMarkFloatsOnTheSea() throws Exception {
		Sea sea = seas().get(0);
		// getSUM counts the bottles on the sea, and a saved mark must add exactly one.
		int bottles = sea.getSUM();
		saveWithAlarm("买牛奶", 1);
		assertEquals(bottles + 1, sea.getSUM());
	}

	@Test
	public void aMarkThatSailsOffLeavesTheOnesStillShowing() throws Exception {
		Sea sea = seas().get(0);
		// Width is the sea's drawing width and side is a bottle's 35dp size in pixels.
		int width = ReflectionHelpers.getField(sea, "Width"), side = Tool.dip2px(app, 35);
		// The sea has moved 100px when the mark is saved, so it sails ahead of the second bottle.
		ReflectionHelpers.setField(sea, "bottleOffsetX", -100);
		saveWithAlarm("买牛奶", 1);
		// Now the first bottle and the mark have sailed off the left edge; the second bottle shows.
		ReflectionHelpers.setField(sea, "bottleOffsetX", -(width + 105 + side));
		sea.draw(new Canvas(Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888)));
		// This is the middle of the second bottle, drawn 105px plus a bottle to the left of x =
		// 300; with side 35, x = 300 - 105 - 17 = 178 and y sits half a bottle below the 45dp top.
		float x = 300 - 105 - side / 2, y = Tool.dip2px(app, 45) + side / 2;
		sea.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("我是瓶子:你好啊", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServiceStartedBeforeTheMainScreenSpansTheScreen() {
		// As in a new process the system restarts the service in: no screen has set the width.
		((MyApplication) app).setWidth(0);
		// A service created without the main screen running must size its sea from the display,
		// not from the zero width.
		Robolectric.buildService(MyService.class).create();
		Bitmap earth = ReflectionHelpers.getField(seas().get(1), "Earth");
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, earth.getWidth());
	}

	@Test
	public void theNotificationOpensTheEditor() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The running service posts this notification, and the flag check requires it to be
		// ongoing.
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Back on the main screen after another, a tap still opens one editor.
		screen.pause().resume();
		notification.contentIntent.send();
		// nextActivity polls for up to ten seconds while idling the looper, since the tap may
		// arrive through later looper work.
		Intent next = Phone.nextActivity(marks);
		assertEquals(Edit.class.getName(), next.getComponent().getClassName());
		// A second editor here would mean the tap was handled twice after the pause and resume.
		assertNull(shadowOf(marks).getNextStartedActivity());
	}
}
