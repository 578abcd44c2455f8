package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import me.mark.work.DFILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static String opened(Marks marks, int item) {
		marks.findViewById(R.id.menus).findViewById(item).performClick();
		Intent next = shadowOf(marks).getNextStartedActivity();
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
	}

	@Test
	public void theMenuSlidesInAndATapBesideItSlidesItOut() throws Exception {
		Phone.prepare();
		Marks marks = Robolectric.setupActivity(Marks.class);
		final View panel = marks.findViewById(R.id.menus);
		View scrim = (View) panel.getParent();
		marks.findViewById(R.id.imageView1).performClick();
		Phone.waitFor(() -> panel.getX() == 0);
		assertEquals(100, Color.alpha(((ColorDrawable) scrim.getBackground()).getColor()));
		Phone.tap(marks, panel.getWidth() + 10, 300);
		Phone.waitFor(() -> panel.getVisibility() == View.INVISIBLE);
		assertEquals(-panel.getLayoutParams().width, panel.getX(), 0);
		assertEquals(0, Color.alpha(((ColorDrawable) scrim.getBackground()).getColor()));
		// Closed, it lets taps through to the screen below.
		View mine = marks.findViewById(R.id.mine);
		int[] at = new int[2];
		mine.getLocationInWindow(at);
		Phone.tap(marks, at[0] + mine.getWidth() - 5, at[1] + 5);
		assertEquals(Mine.class.getName(), Phone.nextActivity(marks).getComponent().getClassName());
	}

	@Test
	public void theMenuItemsOpenTheirScreens() throws Exception {
		Phone.prepare();
		Marks marks = Robolectric.setupActivity(Marks.class);
		assertEquals(Login.class.getName(), opened(marks, R.id.textView2));
		assertEquals(Put.class.getName(), opened(marks, R.id.put));
		assertEquals(About.class.getName(), opened(marks, R.id.about));
		assertEquals("market://details?id=me.mark.act", opened(marks, R.id.share));
	}

	@Test
	public void loggedInTheMenuShowsTheAppAndExitLogsOut() throws Exception {
		Phone.prepare();
		new DFILE().write("phone.mk", "13900000000");
		new DFILE().write("pass.mk", "secret");
		Marks marks = Robolectric.setupActivity(Marks.class);
		View menu = marks.findViewById(R.id.menus);
		assertEquals("备忘标签", ((TextView) menu.findViewById(R.id.textView2)).getText().toString());
		menu.findViewById(R.id.textView2).performClick();
		assertEquals(null, shadowOf(marks).getNextStartedActivity());
		menu.findViewById(R.id.exit).performClick();
		assertFalse(new DFILE().exist("phone.mk"));
		assertFalse(new DFILE().exist("pass.mk"));
		assertTrue(marks.isFinishing());
	}

	@Test
	public void aPickedImageBecomesTheRoundAvatar() throws Exception {
		Phone.prepare();
		new DFILE().MK(); // as the splash does
		Marks marks = Robolectric.setupActivity(Marks.class);
		ImageView avatar = (ImageView) marks.findViewById(R.id.menus).findViewById(R.id.imageView1);
		avatar.performClick();
		IntentForResult pick = shadowOf(marks).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		shadowOf(marks).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(marks).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		shadowOf(marks).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Bitmap round = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(200, round.getWidth());
		assertEquals(200, round.getHeight());
		assertTrue(new DFILE().exist("tx.png"));
		// The next start shows the saved avatar again.
		Marks next = Robolectric.setupActivity(Marks.class);
		ImageView saved = (ImageView) next.findViewById(R.id.menus).findViewById(500);
		assertEquals(200, ((BitmapDrawable) saved.getDrawable()).getBitmap().getWidth());
	}
}
