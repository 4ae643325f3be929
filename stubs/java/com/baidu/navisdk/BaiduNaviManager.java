// Stand-in for the Baidu navigation SDK's BaiduNaviManager: no engine; it passes the start and end on to the navigator screen.
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir, BNaviEngineManager.NaviEngineInitListener listener,
			LBSAuthManagerListener authListener) {
		// Reports success and a passed key check at once, on the calling thread, whereas the SDK
		// initialises its engine and checks the key asynchronously.
		listener.engineInitStart();
		listener.engineInitSuccess();
		authListener.onAuthResult(0, "");
	}

	/** Bundle keys: startName, startLat, startLng, endName, endLat, endLng (names String, coordinates double). The three route settings are unused. */
	public void launchNavigator(Activity activity, double startLat, double startLng, String startName, double endLat,
			double endLng, String endName, int preference, boolean realGps, int mode, OnStartNavigationListener listener) {
		Bundle b = new Bundle();
		b.putString("startName", startName);
		b.putDouble("startLat", startLat);
		b.putDouble("startLng", startLng);
		b.putString("endName", endName);
		b.putDouble("endLat", endLat);
		b.putDouble("endLng", endLng);
		listener.onJumpToNavigator(b);
	}
}
