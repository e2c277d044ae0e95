// Stand-in for the Baidu location SDK: a plain stand-in written from the app's calls. It acts as a
// device that is always at the place given by the settings in LocationClient.
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
