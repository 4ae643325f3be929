// Stand-in for the Baidu location SDK's LocationClient: hands the device's last known position (Android's LocationManager), with its address from Android's Geocoder when asked, to its listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			BDLocation l = locate();
			// With no fix the listeners get no call, whereas the SDK's client still calls them
			// with a BDLocation that carries an error code.
			if (l != null)
				for (BDLocationListener x : new ArrayList<BDLocationListener>(listeners))
					x.onReceiveLocation(l);
			if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) return;
		started = true;
		handler.post(tick);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = option.openGps
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
		try {
			for (String p : providers) {
				Location l = lm.getLastKnownLocation(p);
				if (l == null) continue;
				BDLocation b = new BDLocation();
				b.setLatitude(l.getLatitude());
				b.setLongitude(l.getLongitude());
				b.setRadius(l.getAccuracy());
				if (option.needAddress && Geocoder.isPresent()) {
					try {
						List<Address> a = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
						if (a != null && !a.isEmpty()) b.setAddrStr(a.get(0).getAddressLine(0));
					} catch (IOException e) {
						// no geocoder service: no address
					}
				}
				return b;
			}
		} catch (SecurityException e) {
			// no location permission: no fix
		}
		return null;
	}
}
