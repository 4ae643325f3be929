// Stand-in for the Baidu map SDK's BaiduMap: keeps the location layer switch, the map status and the location data.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	private boolean myLocationEnabled;
	private float zoom;
	private LatLng target;
	private MyLocationData locationData;

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMapStatus(MapStatusUpdate u) {
		if (!Float.isNaN(u.zoom)) zoom = u.zoom;
		if (u.target != null) target = u.target;
	}

	public void animateMapStatus(MapStatusUpdate u) {
		// Applies the change at once, whereas the SDK's map animates to it.
		setMapStatus(u);
	}

	public float getZoom() {
		return zoom;
	}

	public LatLng getTarget() {
		return target;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}
}
