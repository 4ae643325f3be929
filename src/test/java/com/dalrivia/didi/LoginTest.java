/*
 * Tests for LoginActivity: a correct plate and password finish the screen and store the user's
 * profile in preferences, while empty fields or a wrong password show a toast and store nothing.
 * login fills both fields and clicks, so each call runs the screen's full check.
 */
package com.dalrivia.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.LoginActivity;

import org.junit.Test;

public class LoginTest extends AppTestBase {

	private static void login(LoginActivity a, String user, String password) {
		((EditText) a.findViewById(R.id.etUserName)).setText(user);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		a.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void logsInAndStoresTheProfile() throws Exception {
		LoginActivity a = start(LoginActivity.class);
		login(a, "渝B88888", "888888");
		waitFor(a::isFinishing);
		// The empty default makes a missing key fail the check.
		assertEquals("2", prefs().getString("userid", ""));
		assertEquals("2", prefs().getString("groupid", ""));
		assertEquals("13900000002", prefs().getString("phone", ""));
		assertEquals("500102198802022346", prefs().getString("cardno2", ""));
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity a = start(LoginActivity.class);
		login(a, "", "x");
		waitForToast("请输入用户名");
		login(a, "渝A12345", "");
		waitForToast("请输入密码");
		login(a, "渝A12345", "654321");
		waitForToast("用户名或密码错误");
		// An empty userid after all three tries shows that no refused login wrote the profile.
		assertTrue(!a.isFinishing() && prefs().getString("userid", "").isEmpty());
	}
}
