// Stub server: starts it once for the test run (surefire's listener), so that `mvn test` alone serves the app's requests.
package com.app.net.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class StubServerListener extends RunListener {
	@Override
	public void testRunStarted(Description description) throws Exception {
		StubServer.start();
	}
}
