package me.mark.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.concurrent.Callable;

import me.mark.work.DFILE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static Callable<Boolean> finishing(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	private static Mzc signUp(String phone) throws Exception {
		Mzc mzc = Robolectric.setupActivity(Mzc.class);
		((TextView) mzc.findViewById(R.id.editText1)).setText(phone);
		((TextView) mzc.findViewById(R.id.EditText01)).setText("secret");
		mzc.findViewById(R.id.state).performClick();
		return mzc;
	}

	private static Login logIn(String phone, String pass) {
		Login login = Robolectric.setupActivity(Login.class);
		((TextView) login.findViewById(R.id.editText1)).setText(phone);
		((TextView) login.findViewById(R.id.editText2)).setText(pass);
		login.findViewById(R.id.textView1).performClick();
		return login;
	}

	@Test
	public void signUpThenLogInStoresThePhone() throws Exception {
		Phone.prepare();
		String phone = Phone.newNumber();
		Phone.waitFor(finishing(signUp(phone)));
		Phone.waitFor(finishing(logIn(phone, "secret")));
		assertEquals(phone, new DFILE().load("phone.mk"));
		assertEquals("secret", new DFILE().load("pass.mk"));
	}

	@Test
	public void signingUpTwiceShowsTheOtherState() throws Exception {
		Phone.prepare();
		String phone = Phone.newNumber();
		Phone.waitFor(finishing(signUp(phone)));
		final Mzc again = signUp(phone);
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "该手机号已注册".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertTrue(!again.isFinishing());
	}

	@Test
	public void signingUpWithTheServerOutOfReachSaysSo() throws Exception {
		Phone.prepare();
		System.setProperty("backend.down", "true");
		try {
			Mzc mzc = signUp(Phone.newNumber());
			Phone.waitFor(() -> "你联网了没？".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(!mzc.isFinishing());
		} finally {
			System.clearProperty("backend.down");
		}
	}

	@Test
	public void aShortPhoneIsRefused() throws Exception {
		Phone.prepare();
		Mzc mzc = signUp("1390000");
		assertEquals("请填写正确号码", ShadowToast.getTextOfLatestToast());
		assertTrue(!mzc.isFinishing());
	}

	@Test
	public void aWrongPasswordShowsTheReason() throws Exception {
		Phone.prepare();
		String phone = Phone.newNumber();
		Phone.waitFor(finishing(signUp(phone)));
		final Login login = logIn(phone, "wrong");
		Phone.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText()
						.toString().equals("密码错误");
			}
		});
		assertTrue(!login.isFinishing());
		assertEquals("", new DFILE().load("phone.mk"));
	}

	@Test
	public void anEmptyPhoneWithAPasswordShowsTheToast() throws Exception {
		Phone.prepare();
		Login login = logIn("", "secret");
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(!login.isFinishing());
		// Both fields empty get the same toast.
		logIn("", "");
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}
