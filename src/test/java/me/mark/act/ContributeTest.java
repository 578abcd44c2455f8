package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.concurrent.Callable;

import me.mark.work.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContributeTest {

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void aContributionJoinsTheFeed() throws Exception {
		Phone.prepare();
		String text = "投稿 " + Phone.newNumber();
		Put put = Robolectric.setupActivity(Put.class);
		((TextView) put.findViewById(R.id.editText1)).setText(text);
		((TextView) put.findViewById(R.id.editText2)).setText("小明");
		put.findViewById(R.id.textView4).performClick();
		Phone.waitFor(toast("投稿成功"));
		assertEquals("", ((TextView) put.findViewById(R.id.editText1)).getText().toString());
		assertTrue(Http.Gets("http://1.app.example/list/list.php?page=1&phone=1").startsWith("name=小明;<"));
		assertTrue(Http.Gets("http://1.app.example/list/list.php?page=1&phone=1").contains("text=" + text + ";<"));
	}

	@Test
	public void feedbackIsSentAndTheFieldCleared() throws Exception {
		Phone.prepare();
		About about = Robolectric.setupActivity(About.class);
		((TextView) about.findViewById(R.id.editText1)).setText("很好用");
		about.findViewById(R.id.textView3).performClick();
		Phone.waitFor(toast("提交成功"));
		assertEquals("", ((TextView) about.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void emptyFeedbackShowsItsToast() throws Exception {
		Phone.prepare();
		About about = Robolectric.setupActivity(About.class);
		about.findViewById(R.id.textView3).performClick();
		assertEquals("什么都没有", ShadowToast.getTextOfLatestToast());
	}
}
