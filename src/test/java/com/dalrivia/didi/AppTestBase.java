/*
 * Base for the Robolectric tests. Before each test it starts a StubServer on a free port and
 * routes the JVM's plain HTTP through it as a proxy. After each test it stops that server and any
 * no-JSON server. The helpers seed the login profile in SharedPreferences and build activities.
 * They also drive the paused main looper until a toast, a dialog or a condition shows that the
 * asynchronous answer has come in. Tests step through the failure cases by calling
 * serverAnswersNoJson and then serverDown, in that order.
 */
package com.dalrivia.didi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the server stand-in for each test and points the JVM's proxy at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StubServer server;
	private HttpServer noJson;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getPort.
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// With http.proxyHost and http.proxyPort set, HttpURLConnection sends every http URL to
		// this port, whatever host the app names.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		serverDown();
	}

	/** From now on the requests find no server: the connection is refused. */
	protected void serverDown() {
		server.stop();
		// noJson is only set once serverAnswersNoJson has run.
		if (noJson != null) noJson.stop(0);
	}

	/** From now on every request is answered "busy (1)", which is neither JSON nor Base64. */
	protected void serverAnswersNoJson() throws IOException {
		noJson = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		noJson.createContext("/", ex -> {
			// 8 is the byte length of "busy (1)", which is plain ASCII in any default charset.
			ex.sendResponseHeaders(200, 8);
			ex.getResponseBody().write("busy (1)".getBytes());
			ex.close();
		});
		noJson.start();
		// Only the proxy port moves, so StubServer keeps running unused until serverDown.
		System.setProperty("http.proxyPort", String.valueOf(noJson.getAddress().getPort()));
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		// The preferences file the app reads the login from.
		return context().getSharedPreferences("USER_LOGIN_INFO", Context.MODE_PRIVATE);
	}

	/** Stores the seeded profile of user 1 (ordinary) or 2 (VIP), as a login does. */
	protected static void loggedInAs(int user) {
		boolean vip = user == 2;
		// commit writes synchronously, so a screen started next reads the new profile.
		prefs().edit().putString("userid", String.valueOf(user))
				.putString("username", vip ? "渝B88888" : "渝A12345")
				.putString("groupid", String.valueOf(user))
				.putString("groupname", vip ? "VIP会员" : "普通会员")
				.putString("truename", vip ? "李四" : "张三")
				.putString("phone", vip ? "13900000002" : "13800000001")
				.putString("address", vip ? "重庆市江北区观音桥2号" : "重庆市渝中区解放碑1号")
				.putString("cardno1", vip ? "500102198802022345" : "500101199001011234")
				.commit();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		// setup drives the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, the server's answers arriving meanwhile. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds of wall time.
		long end = System.currentTimeMillis() + 10000;
		ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
		while (true) {
			// idle runs whatever is due now; poll then waits up to 100 ms for new messages, such
			// as network answers posted from other threads.
			looper.idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			looper.poll(100);
		}
	}

	/** Waits until a toast reports the answer of {@link #serverAnswersNoJson}. */
	protected static void waitForNoJsonReport() throws Exception {
		// String.valueOf turns a missing toast into the text "null", so contains is never called
		// on null.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("busy"));
	}

	/** Runs the action: a message follows and the spinner is gone. */
	protected static void fails(Runnable action) throws Exception {
		ShadowToast.reset();
		action.run();
		// Requires some toast, and also requires that the latest dialog, the progress dialog the
		// action opened, is hidden again.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent nextStarted(Activity activity) {
		// Pops the next started Intent, so each call sees a later one.
		return shadowOf(activity).getNextStartedActivity();
	}
}
