/*
 * Answers false for every intent asking whether it is an SDK sandbox activity, so starting a tab
 * through a LocalActivityManager can go ahead under Robolectric.
 */
package com.cw.bsbdqj;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up that Robolectric leaves out: MainFrameActivity hosts its tabs with a
 * LocalActivityManager, and ActivityThread.startActivityNow asks whether the intent is an SDK
 * sandbox activity, which Robolectric's package manager can't answer. No intent of the app is.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // No context or intent is examined.
        return false;
    }
}
