package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import me.mark.work.DFILE;
import me.mark.work.Http;
import me.mark.work.SQ;
import me.mark.work.Tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	@Test
	public void theFeedPagesLoadsImagesAndCountsMarks() throws Exception {
		Phone.prepare();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Mine mine = Robolectric.setupActivity(Mine.class);
		final ListView list = (ListView) mine.findViewById(R.id.listView1);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 10;
			}
		});
		// Scrolling on to the fifth row asks for page 2, which holds the seeded item with an image.
		list.setSelection(4);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 10 && new DFILE().exist("IM/water.jpg");
			}
		});
		list.setSelection(0);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0;
			}
		});
		// The newest item links to a page, which a tap opens.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent link = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://app.example/list/weather.html", link.getDataString());
		@SuppressWarnings("unchecked")
		HashMap<String, Object> first = (HashMap<String, Object>) list.getAdapter().getItem(0);
		list.getChildAt(0).findViewById(R.id.TextView01).performClick();
		assertEquals("+1", ((TextView) mine.findViewById(R.id.textView3)).getText().toString());
		Cursor marks = new SQ("marks", mine).find("text", (String) first.get("text"));
		assertEquals(1, marks.getCount());
		final String id = (String) first.get("id");
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Http.Gets("http://1.app.example/list/list.php?page=1&phone=1")
						.contains("id=" + id + ";<text=" + first.get("text") + ";<mark=1;<");
			}
		});
		assertTrue(first.get("time") != null);
		// Row 0's view, scrolled off and recycled for a row below, shows that row's Mark; back on
		// screen, row 0 keeps it hidden.
		final int shift = list.getHeight() / 2;
		list.scrollListBy(shift);
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(View.VISIBLE, list.getChildAt(i).findViewById(R.id.TextView01).getVisibility());
		}
		list.scrollListBy(-shift);
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.TextView01).getVisibility());
		// Leaving the feed ends its image thread.
		List<Thread> threads = Phone.threadsOf(before, "me.mark.act.Mine$");
		assertTrue(!threads.isEmpty());
		mine.findViewById(R.id.textView1).performClick();
		Phone.waitForEnd(threads);
	}

	@Test
	public void theHeaderEndsEachSlideBeforeTheNext() throws Exception {
		Phone.prepare();
		Mine mine = Robolectric.setupActivity(Mine.class);
		final View top = mine.findViewById(R.id.Top);
		final float folded = top.getY(), shown = folded + 19 * Tool.dip2px(mine, 10);
		mine.findViewById(R.id.ImageView03).performClick();
		// A tap on the header while it unfolds does not start a second slide.
		top.performClick();
		Phone.waitFor(() -> top.getY() == shown);
		Phone.waitFor(() -> {
			top.performClick();
			return top.getY() == folded;
		});
	}
}
