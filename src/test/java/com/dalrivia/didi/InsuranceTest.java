/*
 * Robolectric tests for the insurance tab of MainActivity and the screens it opens: the quote form
 * with its photo pick and crop, the phone services, the two article lists and the web page screen.
 * Each test sets a login state with loggedInAs, launches an activity with start and drives it by
 * clicking views. It then checks the result through the intents that nextStarted hands back one at
 * a time, the latest toast or dialog, or a waitFor poll. The helpers below find views by their
 * shown text, reach the insurance tab and check the dial intent, and the test methods share them.
 */
package com.dalrivia.didi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.BaoXianBaiKeActivity;
import com.dalrivia.didi.ui.activity.DianHuaTouBaoActivity;
import com.dalrivia.didi.ui.activity.DianhuaBaoXianActivity;
import com.dalrivia.didi.ui.activity.FuZhuDingZeActivity;
import com.dalrivia.didi.ui.activity.JingQueBaoJiaActivity;
import com.dalrivia.didi.ui.activity.LoginActivity;
import com.dalrivia.didi.ui.activity.MainActivity;
import com.dalrivia.didi.ui.activity.WebViewActivity;
import com.dalrivia.didi.ui.activity.YiJianJiuYuanActivity;
import com.dalrivia.didi.weidget.chooseimage.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InsuranceTest extends AppTestBase {

	/**
	 * Toast text expected once a submission succeeds; both the renewal and the photo quote tests
	 * read it after the activity finishes.
	 */
	private static final String SENT = "提交成功，请耐心等待工作人员的回复";

	/** The view under root showing this text, or null. */
	private static View byText(View root, String text) {
		// Depth-first search: a TextView matches only when its whole text equals the string, so
		// partial matches never count, and the first match in child order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		// For a view that is not a ViewGroup the instanceof test fails at once, so leaves fall
		// through to null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = byText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) return v;
		}
		return null;
	}

	private static View screen(Activity a) {
		// The decor view roots the whole window, so byText also reaches titles and buttons outside
		// the content layout.
		return a.getWindow().getDecorView();
	}

	private static MainActivity insuranceTab() throws Exception {
		MainActivity a = start(MainActivity.class);
		a.findViewById(R.id.rbBaoxian).performClick();
		// The insurance page may be built after the click, so the helper polls until tvVip exists
		// before any caller looks it up.
		waitFor(() -> a.findViewById(R.id.tvVip) != null);
		return a;
	}

	private static void assertDials(Intent call) {
		// ACTION_CALL is checked rather than a dial screen, and the data string must be the full
		// tel URI of the service number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());
	}

	@Test
	public void insuranceTabShowsVipAndOpensEveryEntry() throws Exception {
		loggedInAs(2);
		MainActivity a = insuranceTab();
		assertEquals("您是VIP会员", ((TextView) a.findViewById(R.id.tvVip)).getText().toString());
		// ids and opens are parallel arrays; nextStarted takes one intent per click, so a missing
		// or extra start would shift every later check.
		int[] ids = { R.id.layout_jingquebaojia, R.id.layout_dianHuaTouBao, R.id.layout_xieZhuLiPei,
				R.id.layout_yijianjiuyuan, R.id.layout_BaoXianBaiKe, R.id.layout_FuZhuDingZe };
		Class<?>[] opens = { JingQueBaoJiaActivity.class, DianHuaTouBaoActivity.class, DianhuaBaoXianActivity.class,
				YiJianJiuYuanActivity.class, BaoXianBaiKeActivity.class, FuZhuDingZeActivity.class };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(opens[i].getName(), nextStarted(a).getComponent().getClassName());
		}
		// The calculator entry and the upgrade button both open a web page named by the URL extra;
		// the web page test below feeds the same URL and RIGHT_TITLE and then finds an upgrade
		// button.
		a.findViewById(R.id.layout_baoxianjisuan).performClick();
		Intent web = nextStarted(a);
		assertEquals("http://203.0.113.10/calculate.html", web.getStringExtra("URL"));
		assertEquals("保险计算", web.getStringExtra("TITLE"));
		a.findViewById(R.id.tvUpgradeToVip).performClick();
		web = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://203.0.113.10/vip/index.html", web.getStringExtra("URL"));
		assertEquals("1", web.getStringExtra("RIGHT_TITLE"));
	}

	@Test
	public void insuranceTabSendsGuestsToLoginAndRefusesVipEntriesToOrdinaryUsers() throws Exception {
		// No loggedInAs call here, so the tab is shown to a guest.
		MainActivity a = insuranceTab();
		assertEquals("暂未登录", ((TextView) a.findViewById(R.id.tvVip)).getText().toString());
		// These six entries send a guest to LoginActivity; the claim and rescue entries are
		// checked below against an ordinary user instead.
		int[] loginGated = { R.id.tvUpgradeToVip, R.id.layout_baoxianjisuan, R.id.layout_jingquebaojia,
				R.id.layout_dianHuaTouBao, R.id.layout_BaoXianBaiKe, R.id.layout_FuZhuDingZe };
		for (int id : loginGated) {
			a.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		}
		// The login state changes after the activity started and the clicks still see it, so these
		// entries check the user when clicked, not when the page was built.
		loggedInAs(1);
		for (int id : new int[] { R.id.layout_xieZhuLiPei, R.id.layout_yijianjiuyuan }) {
			// Reset so the assertion reads this click's toast, not the one left by the previous
			// id.
			ShadowToast.reset();
			a.findViewById(id).performClick();
			assertEquals("VIP用户才能使用此功能", ShadowToast.getTextOfLatestToast());
			// A refused entry must start nothing.
			assertNull(nextStarted(a));
		}
	}

	@Test
	public void taibaoRenewalSendsThePlateNumber() throws Exception {
		loggedInAs(1);
		JingQueBaoJiaActivity a = start(JingQueBaoJiaActivity.class);
		// For user 1 the plate field comes prefilled, so submitting needs no typing.
		assertEquals("渝A12345", ((EditText) a.findViewById(R.id.etCardNo)).getText().toString());
		a.findViewById(R.id.btnSubmit).performClick();
		// Submission runs asynchronously; the activity finishing marks its end, and only then is
		// the toast checked.
		waitFor(a::isFinishing);
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Native graphics make the bitmap written and decoded below carry real dimensions.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void quoteUploadsACroppedPhoto() throws Exception {
		loggedInAs(1);
		JingQueBaoJiaActivity a = start(JingQueBaoJiaActivity.class);
		a.findViewById(R.id.rbNotTaiBao).performClick();
		a.findViewById(R.id.ibImg1).performClick();
		// The image button opens a chooser dialog; its album item starts the ACTION_PICK intent
		// checked next.
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
		Intent pick = nextStarted(a);
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// An 80 by 60 PNG is written to the cache dir and handed back as a file URI, so the crop
		// screen has a real image to decode.
		File photo = new File(context().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Receiving the pick result makes the quote screen start the crop screen with the file
		// path in the path extra.
		Intent crop = nextStarted(a);
		assertEquals(photo.getPath(), crop.getStringExtra("path"));

		// Robolectric records started intents without launching them, so the crop screen is
		// started by hand with that intent.
		CropImageActivity c = start(CropImageActivity.class, crop);
		byText(screen(c), "确定").performClick();
		waitFor(c::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		Intent cropped = shadowOf(c).getResultIntent();
		Bitmap square = BitmapFactory.decodeFile(cropped.getStringExtra("path"));
		// The crop keeps the shorter side as a square: 80 by 60 becomes 60 by 60.
		assertEquals(60, square.getWidth());
		assertEquals(60, square.getHeight());

		// The crop result is delivered under the crop request, after which submitting succeeds.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, cropped);
		a.findViewById(R.id.btnSubmit).performClick();
		waitFor(a::isFinishing);
		assertEquals(SENT, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quoteRefusesMissingPhotoAddressAndPhoneAndABadPhone() throws Exception {
		loggedInAs(1);
		JingQueBaoJiaActivity a = start(JingQueBaoJiaActivity.class);
		EditText address = a.findViewById(R.id.etAddress), phone = a.findViewById(R.id.etPhone);
		// With the not-taibao option at least one picture is required, so the first row fails on
		// the picture even though its address and phone are valid.
		a.findViewById(R.id.rbNotTaiBao).performClick();
		// Each row holds address, phone and the expected toast, with one fault per row so each
		// toast shows which check ran; a ten-digit phone is refused as invalid.
		String[][] cases = { { "重庆", "13800000001", "请至少上传一张图片" }, { "", "13800000001", "请输入保单地址" },
				{ "重庆", "", "请输入联系电话" }, { "重庆", "1380000000", "请输入正确的电话号码" } };
		for (String[] c : cases) {
			address.setText(c[0]);
			phone.setText(c[1]);
			a.findViewById(R.id.btnSubmit).performClick();
			waitForToast(c[2]);
		}
		// One more pass lets delayed work run before checking that no refused case finished the
		// activity.
		waitFor(() -> true);
		assertFalse(a.isFinishing());
	}

	@Test
	public void quoteSaysWhenThePictureOrTheCameraIsMissingOrTheAnswerIsNoJson() throws Exception {
		loggedInAs(1);
		JingQueBaoJiaActivity a = start(JingQueBaoJiaActivity.class);
		a.findViewById(R.id.rbNotTaiBao).performClick();
		a.findViewById(R.id.ibImg1).performClick();
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
		// A content URI whose cursor has the DATA column but no rows: the screen must report the
		// picture as not found and close the cursor.
		Uri gone = Uri.parse("content://gallery/images/7");
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		empty.setResults(new Object[0][]);
		shadowOf(a.getContentResolver()).setCursor(gone, empty);
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(gone));
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isClosed());
		// Mounted storage lets the camera item go on to start the capture intent, and
		// checkActivities makes that start fail when nothing resolves it, which the screen reports
		// as no camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.ibImg1).performClick();
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		assertEquals("没有找到相机", ShadowToast.getTextOfLatestToast());
		// The taibao submit then gets an answer that is not JSON; the screen must report it and
		// stay open.
		serverAnswersNoJson();
		a.findViewById(R.id.rbTaiBao).performClick();
		a.findViewById(R.id.btnSubmit).performClick();
		waitForNoJsonReport();
		assertFalse(a.isFinishing());
	}

	@Test
	public void phoneServicesDialTheServiceNumber() {
		loggedInAs(2);
		// Each of the three phone screens has a btnCall that must dial the same service number.
		for (Class<? extends Activity> cls : new Class[] { DianHuaTouBaoActivity.class,
				DianhuaBaoXianActivity.class, YiJianJiuYuanActivity.class }) {
			Activity a = start(cls);
			a.findViewById(R.id.btnCall).performClick();
			assertDials(nextStarted(a));
		}
	}

	/** Waits for the list, checks the first row's title and picture, taps it and returns the started intent. */
	private static Intent openFirstArticle(Class<? extends Activity> cls, String title, String first) throws Exception {
		Activity a = start(cls);
		assertNotNull(byText(screen(a), title));
		ListView lv = a.findViewById(R.id.lvBaoXianBaiKe);
		// The first article is expected at child index 1, and the item click below uses position 1
		// to match it.
		waitFor(() -> lv.getChildCount() > 1 && byText(lv.getChildAt(1), first) != null);
		ImageView pic = lv.getChildAt(1).findViewById(R.id.ivPic);
		waitFor(() -> { // ImageLoader delivers its answers after a 100 ms batching delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getCreatedFromResId is -1 once the drawable no longer comes from a resource, that
			// is, once a loaded picture has replaced the one from the layout.
			return shadowOf(pic.getDrawable()).getCreatedFromResId() == -1;
		});
		// Position 1 and id 0 are passed as the list would pass them for that row.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent web = nextStarted(a);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		return web;
	}

	@Test
	public void encyclopediaListsArticlesAndOpensOne() throws Exception {
		Intent web = openFirstArticle(BaoXianBaiKeActivity.class, "保险百科", "交强险是什么");
		assertEquals("http://203.0.113.10/baoxianbaike/1.html", web.getStringExtra("URL"));
	}

	@Test
	public void encyclopediaSaysWhenTheServerIsDown() throws Exception {
		serverDown();
		start(BaoXianBaiKeActivity.class);
		// The toast and the closed dialog are polled together because the dialog goes away only
		// after the failed request returns.
		waitFor(() -> "网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast())
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void liabilityHelpListsItsOwnArticles() throws Exception {
		Intent web = openFirstArticle(FuZhuDingZeActivity.class, "辅助定责", "追尾事故责任");
		assertEquals("http://203.0.113.10/fuzhudingze/1.html", web.getStringExtra("URL"));
	}

	@Test
	public void webPageLoadsItsUrlAndTheVipButtonAsksThenDials() throws Exception {
		// The same URL and RIGHT_TITLE that the tab's upgrade button sends.
		Intent it = new Intent(context(), WebViewActivity.class).putExtra("URL", "http://203.0.113.10/vip/index.html")
				.putExtra("TITLE", "开通VIP").putExtra("RIGHT_TITLE", "1");
		WebViewActivity a = start(WebViewActivity.class, it);
		assertNotNull(byText(screen(a), "开通VIP"));
		WebView wv = a.findViewById(R.id.wvPage);
		assertEquals("http://203.0.113.10/vip/index.html", shadowOf(wv).getLastLoadedUrl());
		// The upgrade button only asks at first; nothing is started until the dialog's negative
		// button is pressed and the main looper idles, and then it dials.
		byText(screen(a), "升级VIP").performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNull(nextStarted(a));
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertDials(nextStarted(a));
	}
}
