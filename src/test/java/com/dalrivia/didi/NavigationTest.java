/*
 * Drives the navigation flow under Robolectric. The main screen's search first waits for a
 * location fix and centres the Baidu map on it. Then it hands the keyword, the fix's coordinates
 * and a reverse-geocoded place name to the search-list screen. That screen lists matching places
 * and opens the navigator for a tapped row, or shows a toast and closes when nothing matches. idle
 * advances the paused main looper so that posted and delayed work runs, search fills the text box
 * and clicks the button, and a shadow Geocoder keeps the address lookup fixed.
 */
package com.dalrivia.didi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dalrivia.didi.ui.R;
import com.dalrivia.didi.ui.activity.*;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestBase {

	/**
	 * Runs every main-looper task that falls due within ms of simulated time, so delayed posts
	 * fire without real waiting.
	 */
	private static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void search(MainActivity a, String text) {
		((EditText) a.findViewById(R.id.etContent)).setText(text);
		a.findViewById(R.id.btnSearch).performClick();
	}

	/** A geocoder that finds one address wherever it is asked. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Reports a geocoder as present, so a caller that checks isPresent goes on to ask for an
		 * address.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		/**
		 * Ignores the coordinates and max and always answers with the same single address line,
		 * which the first test later expects as the Name extra.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "重庆市渝中区解放碑");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void centresTheMapOnMyPositionAndSearches() throws Exception {
		// Granted before the activity starts, so the search meets the locating path and not a
		// permission refusal.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity a = start(MainActivity.class);
		// The search on the navigation tab needs a position, and there is none yet.
		a.findViewById(R.id.rbDaohang).performClick();
		search(a, "解放碑");
		// With no fix, the first search only shows the locating toast and starts no screen.
		assertEquals("正在定位,请稍后...", ShadowToast.getTextOfLatestToast());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(29.56);
		l.setLongitude(106.55);
		// Feeds one GPS fix through the shadow LocationManager, and idle(1000) lets the resulting
		// callbacks and posted map updates run.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle(1000);
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		// The fix must turn on the location layer, set zoom 20 and put the map target exactly on
		// 29.56, 106.55.
		assertTrue(map.isMyLocationEnabled());
		assertEquals(20f, map.getZoom(), 0);
		assertEquals(29.56, map.getTarget().latitude, 1e-9);
		assertEquals(106.55, map.getTarget().longitude, 1e-9);
		assertNotNull(map.getLocationData());
		// An empty keyword is refused with the "please enter" toast.
		search(a, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		// Now that a fix exists, the same keyword starts the list screen with the fix's
		// coordinates and the geocoded address as Name.
		search(a, "解放碑");
		Intent it = nextStarted(a);
		assertEquals(PoiSearchListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("解放碑", it.getStringExtra("SEARCH_CONTENT"));
		assertEquals(29.56, it.getDoubleExtra("Lat", 0), 1e-9);
		assertEquals(106.55, it.getDoubleExtra("Lng", 0), 1e-9);
		assertEquals("重庆市渝中区解放碑", it.getStringExtra("Name"));
	}

	/**
	 * Starts the list screen directly with the extras the main screen sends, which skips locating;
	 * Name is the origin label that the route text shows later.
	 */
	private static PoiSearchListActivity searchList(String keyword) {
		return start(PoiSearchListActivity.class, new Intent(context(), PoiSearchListActivity.class)
				.putExtra("SEARCH_CONTENT", keyword).putExtra("Lat", 29.56).putExtra("Lng", 106.55).putExtra("Name", "我的位置"));
	}

	@Test
	public void listsPlacesInChongqingAndNavigatesToTheTappedOne() throws Exception {
		PoiSearchListActivity a = searchList("步行街");
		ListView lv = (ListView) a.findViewById(R.id.lvBaoXianBaiKe);
		// Polls until the search has filled the adapter with four places.
		waitFor(() -> lv.getAdapter().getCount() == 4);
		TextView row = (TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tvName);
		assertEquals("杨家坪步行街", row.getText().toString());
		// Position 2 is the third place, and its route text joins the origin label, the
		// destination address and both coordinate pairs, from (29.56, 106.55) to (29.505, 106.51).
		lv.performItemClick(null, 2, 2);
		Intent it = nextStarted(a);
		assertEquals(BNavigatorActivity.class.getName(), it.getComponent().getClassName());
		TextView route = (TextView) start(BNavigatorActivity.class, it).findViewById(R.id.tvRoute);
		assertEquals("从 我的位置 到 重庆市九龙坡区杨家坪\n(29.56, 106.55) → (29.505, 106.51)", route.getText().toString());
	}

	@Test
	public void placeOutsideChongqingIsNotFoundAndTheScreenCloses() throws Exception {
		// With no match, the not-found toast appears while the screen is still open, and the close
		// only happens after a further second of simulated time.
		PoiSearchListActivity a = searchList("天安门");
		waitForToast("抱歉，未找到相关位置");
		assertFalse(a.isFinishing());
		idle(1000);
		assertTrue(a.isFinishing());
	}
}
