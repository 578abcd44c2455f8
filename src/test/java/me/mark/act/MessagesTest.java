package me.mark.act;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.Callable;

import me.mark.work.DFILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	static String friend;

	/** The phone's contacts: a friend and a colleague. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "小王", "+86 " + friend });
			cursor.addRow(new Object[] { "同事", "13800000000" });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static ListView waitForRows(Psms psms, final int rows) throws Exception {
		final ListView list = (ListView) psms.findViewById(R.id.listView1);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
		return list;
	}

	private static int stored(Psms psms) {
		Cursor c = Phone.sms(psms).mDH.rawQuery("select count(*) from sms", null);
		c.moveToFirst();
		return c.getInt(0);
	}

	@Test
	public void aReminderReachesTheFriend() throws Exception {
		Phone.prepare();
		friend = Phone.newNumber();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		new DFILE().write("phone.mk", Phone.newNumber());
		Edit edit = Robolectric.setupActivity(Edit.class);
		((TextView) edit.findViewById(R.id.editText2)).setText("记得带伞");
		edit.findViewById(R.id.textView2).performClick();
		Intent next = Phone.nextActivity(edit);
		Main_fends fends = Robolectric.buildActivity(Main_fends.class, next).setup().get();
		((TextView) fends.findViewById(R.id.editText1)).setText("小");
		ListView contacts = (ListView) fends.findViewById(R.id.listView1);
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals(friend, ((HashMap<?, ?>) contacts.getAdapter().getItem(0)).get("number"));
		contacts.performItemClick(null, 0, 0);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView1)).getText()
						.toString().equals("发送成功");
			}
		});
		// The friend's phone now sees it among the messages.
		new DFILE().write("phone.mk", friend);
		ListView messages = waitForRows(Robolectric.setupActivity(Psms.class), 2);
		HashMap<?, ?> reminder = (HashMap<?, ?>) messages.getAdapter().getItem(1);
		assertEquals("好友提醒", reminder.get("gname"));
		assertEquals("记得带伞", reminder.get("text"));
	}

	@Test
	public void messagesAreStoredAndFetchedOnce() throws Exception {
		Phone.prepare();
		new DFILE().write("phone.mk", Phone.newNumber());
		Psms first = Robolectric.setupActivity(Psms.class);
		ListView list = waitForRows(first, 1);
		assertEquals("系统消息", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("gname"));
		assertEquals(1, stored(first));
		Psms again = Robolectric.setupActivity(Psms.class);
		waitForRows(again, 1);
		assertEquals(1, stored(again));
	}
}
