// Stand-in for the Baidu location SDK: a plain stand-in written from the app's calls. It acts as a
// device that is always at the place given by the settings in LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
