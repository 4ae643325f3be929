// Stand-in for the Baidu location SDK's LocationClientOption.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean needAddress;

	/** With GPS open, the GPS fix is preferred to the network one. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: positions are passed on as the device gives them. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between fixes; below 1000 a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** With an address, each fix carries the address line of Android's Geocoder. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
