package me.mark.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import me.mark.backend.Backend;
import me.mark.work.MySQ;

import org.robolectric.RuntimeEnvironment;

/** Makes the host behave as the phone the app is written for, and waits on the app's threads. */
public class Phone {
	public static final String IMEI = "860000000000001";

	/** The backend stand-in running, the manifest's permissions granted and a device id set. */
	public static Application prepare() throws Exception {
		Backend.ensure();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE",
				"android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE",
				"android.permission.READ_EXTERNAL_STORAGE");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		return app;
	}

	private static long last = System.currentTimeMillis() % 100000000L;

	/** A phone number no other test has used, since the stand-in keeps its state. */
	public static synchronized String newNumber() {
		return "139" + String.format("%08d", ++last % 100000000L);
	}

	/** A finger's tap on the screen at x, y. */
	public static void tap(Activity activity, float x, float y) {
		View screen = activity.getWindow().getDecorView();
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger's tap on the middle of the view, if it shows. */
	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		tap(activity, at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
	}

	/** A press of the back key. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The threads, not among before, that run code of the named class. */
	public static List<Thread> threadsOf(Set<Thread> before, String className) {
		List<Thread> threads = new ArrayList<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains(className)) {
				threads.add(t.getKey());
			}
		}
		return threads;
	}

	/** Waits until the threads have ended. */
	public static void waitForEnd(final List<Thread> threads) throws Exception {
		waitFor(() -> threads.stream().noneMatch(Thread::isAlive));
	}

	/** The app's table of messages, opened as its screens open it. */
	public static MySQ sms(Context context) {
		String[] columns = { "spid", "sname", "gpid", "gname", "text", "types", "time" };
		String[] types = { "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };
		return new MySQ("sms", columns, types, context);
	}

	/** Runs the main looper and waits until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The main looper's clock moves on with the real one, so delayed work and layout run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The next activity that the given one starts, waiting for the app's threads. */
	public static Intent nextActivity(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
