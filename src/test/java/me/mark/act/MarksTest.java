package me.mark.act;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import me.mark.work.DFILE;
import me.mark.work.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarksTest {

	@Test
	public void theMainScreenShowsTheServersCounts() throws Exception {
		Phone.prepare();
		new DFILE().write("phone.mk", Phone.newNumber());
		final Marks marks = Robolectric.setupActivity(Marks.class);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) marks.findViewById(R.id.TextView07)).getText().toString().equals("您有1条新消息");
			}
		});
		String mks = Http.Gets("http://1.app-server.example/user/mark/getmks.php?imei=" + Phone.IMEI);
		final String feed = mks.substring(mks.indexOf("marks=") + 6, mks.indexOf(";marked"));
		final ListView tabs = (ListView) marks.findViewById(R.id.listView1);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(tabs).performItemClick(0);
				return ((TextView) marks.findViewById(R.id.textView2)).getText().toString().equals("●天天标签：" + feed);
			}
		});
	}
}
