/*
 * A Robolectric shadow of ContextImpl that keeps the implicit-service-intent check only for apps
 * targeting API 21 (LOLLIPOP) or later, so this app, which targets 19, can start its services by
 * action.
 */
package com.app.net;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host adaptation (robolectric.properties): Robolectric refuses every implicit service intent, while
 * Android refuses them only from targetSdkVersion 21 on. The app targets 19 and starts its services
 * by action, as Android allows it to.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyServiceIntentShadow extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Reads the target from the running application's info, so raising targetSdkVersion brings
		// the stock check back without any change here.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
