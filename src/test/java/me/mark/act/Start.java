package me.mark.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the backend stand-in and the app on its host as a phone would: the launcher activity,
 * its splash, then whatever screen the splash opens, and the service that screen starts. Run by
 * the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = Phone.prepare();
		Activity splash = Robolectric.setupActivity(MainActivity.class);
		System.out.println("Showing: " + splash.getClass().getSimpleName());
		Intent next = Phone.nextActivity(splash);
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("Showing: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		System.out.println("Running: " + app.getPackageManager().resolveService(service, 0).serviceInfo.name);
	}
}
