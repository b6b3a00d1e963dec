// Stand-in for the host app's plug-in framework: the host hands the real one in at run time.
package com.weltetia.app.mall.plug.framework.open;

/**
 * The device's location as the host knows it: 0 until the host has a fix, here until the example
 * host or a test sets one.
 */
public class PlugCommonTool {

	private volatile double longitude;
	private volatile double latitude;

	public void setLocation(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public double getLongitudeDB() {
		return longitude;
	}

	public double getLatitudeDB() {
		return latitude;
	}
}
