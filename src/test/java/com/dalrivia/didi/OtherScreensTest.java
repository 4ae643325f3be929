/*
 * Checks screens that mostly forward elsewhere. Each of the three violation-query rows starts the
 * in-app web page with its title and a query URL whose stype parameter is the row's index plus
 * one. The inspection reminder page must show its title as the first child of the content view.
 * The community fragment loads a fixed page and shows a progress bar until the page finishes. It
 * also keeps followed links inside its WebView and wires its back and refresh texts to the
 * WebView's history and reload.
 */
package com.dalrivia.didi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.*;
import com.dalrivia.didi.ui.fragment.KsjFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class OtherScreensTest extends AppTestBase {

	@Test
	public void violationQueryRowsOpenTheirPages() throws Exception {
		WeiZhangChaXunActivity a = start(WeiZhangChaXunActivity.class);
		int[] rows = { R.id.layout_JiaShiRenWeiFaChaXun, R.id.layout_JiDongCheWeiFaChaXun, R.id.layout_WeiFaJiFenChaXun };
		String[] titles = { "驾驶人违法查询", "机动车违法查询", "违法记分查询" };
		// Row i expects stype=i+1, so the third row gives stype=3; only the prefix is compared, so
		// more parameters may follow.
		for (int i = 0; i < 3; i++) {
			a.findViewById(rows[i]).performClick();
			Intent it = nextStarted(a);
			assertEquals(WebViewActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(titles[i], it.getStringExtra("TITLE"));
			assertTrue(it.getStringExtra("URL").startsWith("http://www.weiwubao.com/traffic/800066/search/?stype=" + (i + 1)));
		}
	}

	@Test
	public void inspectionReminderPageOpens() throws Exception {
		ShenCheTiXingActivity a = start(ShenCheTiXingActivity.class);
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		assertEquals("审车提醒", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void communityPageLoadsGoesBackAndRefreshes() throws Exception {
		// The fragment sits in a bare FragmentActivity, and executePendingTransactions creates its
		// views before findViewById looks for them.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new KsjFragment()).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		WebView wv = (WebView) a.findViewById(R.id.wvKsj);
		ShadowWebView s = shadowOf(wv);
		assertEquals("http://wsq.qq.com/reflow/263366209", s.getLastLoadedUrl());
		View progress = a.findViewById(R.id.progressBar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		WebViewClient client = s.getWebViewClient();
		// Returning true means the client handled the URL itself; the last loaded URL shows the
		// link opened in the same WebView.
		assertTrue(client.shouldOverrideUrlLoading(wv, "http://wsq.qq.com/t/1"));
		assertEquals("http://wsq.qq.com/t/1", s.getLastLoadedUrl());
		// The progress bar is only expected to hide once onPageFinished is called.
		client.onPageFinished(wv, "http://wsq.qq.com/t/1");
		assertEquals(View.GONE, progress.getVisibility());
		// Without setCanGoBack(true) the back text would have no history to go to; the shadow
		// counters then show exactly one goBack and one reload.
		s.setCanGoBack(true);
		a.findViewById(R.id.tvBack).performClick();
		assertEquals(1, s.getGoBackInvocations());
		a.findViewById(R.id.tvRefresh).performClick();
		assertEquals(1, s.getReloadInvocations());
	}
}
