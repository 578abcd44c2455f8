package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import me.mark.work.DFILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashOpensTheMainScreen() throws Exception {
		Phone.prepare();
		MainActivity splash = Robolectric.setupActivity(MainActivity.class);
		assertEquals(Marks.class.getName(), Phone.nextActivity(splash).getComponent().getClassName());
	}

	/** The config the splash fetches decides what a return to it does. */
	private ActivityController<MainActivity> returnAfterConfig(final String open) throws Exception {
		Phone.prepare();
		ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new DFILE().load("open.mk").equals(open);
			}
		});
		return splash.pause().resume();
	}

	@Test
	public void returningWithAdsOnShowsTheSplashAdThenEnd() throws Exception {
		MainActivity splash = returnAfterConfig("true").get();
		assertEquals(End.class.getName(), Phone.nextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void returningWithAdsOffCloses() throws Exception {
		System.setProperty("backend.mi", "0");
		try {
			assertTrue(returnAfterConfig("false").get().isFinishing());
		} finally {
			System.clearProperty("backend.mi");
		}
	}
}
