package com.selbenix.moudle.g18;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.content.Context;
import android.content.Intent;

/**
 * Robolectric's ActivityThread lacks what SDK 35 asks when a LocalActivityManager (the g18 tab host)
 * starts its pages: whether the intent is an SDK sandbox's. No g18 page is.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
