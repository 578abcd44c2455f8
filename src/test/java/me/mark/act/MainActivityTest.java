package me.mark.act;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashOpensTheMainScreen() throws Exception {
		Phone.prepare();
		MainActivity splash = Robolectric.setupActivity(MainActivity.class);
		assertEquals(Marks.class.getName(), Phone.nextActivity(splash).getComponent().getClassName());
	}
}
