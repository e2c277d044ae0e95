// Stand-in for the Baidu location SDK: a plain stand-in written from the app's calls. It acts as a
// device that is always at the place given by the settings in LocationClient.
// start() reports the location to every registered listener on the main thread, then again every
// scan span while started. The place comes from the system properties "stub.location.lat" and
// "stub.location.lng", else from DEFAULT_LATITUDE / DEFAULT_LONGITUDE.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final double DEFAULT_LATITUDE = 39.9;
	public static final double DEFAULT_LONGITUDE = 116.4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			// The option's coordinate type and mode are not applied, unlike Baidu's SDK, which
			// reports coordinates in the requested type.
			BDLocation location = new BDLocation(setting("stub.location.lat", DEFAULT_LATITUDE),
					setting("stub.location.lng", DEFAULT_LONGITUDE));
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	/**
	 * The context is ignored, unlike Baidu's SDK, which uses it to run its location service.
	 */
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static double setting(String name, double fallback) {
		String value = System.getProperty(name);
		if (value != null) {
			try {
				return Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				// a malformed setting falls back to the default
			}
		}
		return fallback;
	}
}
